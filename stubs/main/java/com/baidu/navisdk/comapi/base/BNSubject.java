package com.baidu.navisdk.comapi.base;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the navigation SDK's subject: it tells its observers (each once) about each event,
 * given as what (the kind), arg1 (the code) and arg2 (its data).
 */
public class BNSubject {
	private final List<BNObserver> mObservers = new ArrayList<BNObserver>();

	public void addObserver(BNObserver o) {
		if (o != null && !mObservers.contains(o)) {
			mObservers.add(o);
		}
	}

	public void deleteObserver(BNObserver o) {
		mObservers.remove(o);
	}

	public void notifyObservers(int what, int arg1, Object arg2) {
		// A copy, so an observer may remove itself while it is told.
		for (BNObserver o : new ArrayList<BNObserver>(mObservers)) {
			o.update(this, what, arg1, arg2);
		}
	}
}
