/*
 * Full-screen image viewer. onCreate adds one ImageView per URL to a ViewFlipper and starts a
 * background download for each. The activity's touch events feed a GestureDetector whose fling
 * handler moves one page left or right. showPageNumber reads the flipper's current child and child
 * count, so it runs after every fling.
 */
package com.weltavel.drive.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.weltavel.R;
import com.weltavel.drive.plugin.AuchanService;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

/**
 * 图片画廊: one page per image URL given under AuchanService.IMAGES_VALUE, paged by a horizontal
 * fling, with "page / count" shown. Each image is loaded from its URL off the main thread.
 */
public class ViewPagerActivity extends Activity {

	private ViewFlipper viewPager;
	private TextView pageNumberView;
	private GestureDetector gestureDetector;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_pager);
		viewPager = (ViewFlipper) findViewById(R.id.view_pager);
		pageNumberView = (TextView) findViewById(R.id.page_number_view);
		ArrayList<String> images = getIntent().getStringArrayListExtra(AuchanService.IMAGES_VALUE);
		// Without the extra no pages are added, and the counter reads 0 / 0.
		if (images != null) {
			for (String url : images) {
				ImageView image = new ImageView(this);
				image.setScaleType(ImageView.ScaleType.FIT_CENTER);
				viewPager.addView(image, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
				// One thread per image, so images may arrive in any order; each fills its own view
				// whenever it finishes.
				load(image, url);
			}
		}
		gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				int page = viewPager.getDisplayedChild();
				// A negative x velocity is a leftward fling and shows the next page. There is no
				// wrap at either end, so a fling past the last page leaves that page shown.
				if (velocityX < 0 && page < viewPager.getChildCount() - 1) {
					viewPager.setDisplayedChild(page + 1);
				} else if (velocityX > 0 && page > 0) {
					viewPager.setDisplayedChild(page - 1);
				}
				showPageNumber();
				return true;
			}
		});
		showPageNumber();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}

	private void showPageNumber() {
		int count = viewPager.getChildCount();
		// displayedChild is zero-based; for example, the first of three images shows 1 / 3.
		pageNumberView.setText(count == 0 ? "0 / 0" : (viewPager.getDisplayedChild() + 1) + " / " + count);
	}

	private void load(final ImageView image, final String url) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					InputStream in = new URL(url).openStream();
					final Bitmap bitmap;
					try {
						// decodeStream returns null for data it cannot decode, which leaves that
						// page blank; the finally closes the stream either way.
						bitmap = BitmapFactory.decodeStream(in);
					} finally {
						in.close();
					}
					// The bitmap is set on the UI thread, because views may only be changed there.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							image.setImageBitmap(bitmap);
						}
					});
				} catch (Exception e) {
					Log.e("ViewPagerActivity", "Load image failed: " + url, e);
				}
			}
		}).start();
	}
}
