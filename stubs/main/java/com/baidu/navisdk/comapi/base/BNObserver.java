package com.baidu.navisdk.comapi.base;

/**
 * Stand-in for the navigation SDK's observer of a BNSubject: it is told each event with what,
 * arg1 and arg2.
 */
public interface BNObserver {
	void update(BNSubject o, int what, int arg1, Object arg2);
}
