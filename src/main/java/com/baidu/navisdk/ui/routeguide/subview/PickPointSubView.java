/*
 * Shows a map point-picking screen: the constructor inflates the layout and a popup bubble into
 * the given container and wires the back and confirm buttons. While shown, a PickPointMapObserver
 * feeds map taps into handleSingleClick, which converts the tap's screen position to a geographic
 * point and opens the bubble there, titled by RGCacheStatus.sPickPointType. Confirming, by button
 * or map event, hides the bubble and hands its point to RGPickPointManager as a via or end point,
 * depending on the same type. Back exits pick mode through the state machine and resumes guidance;
 * release removes the layout and the observer.
 */
package com.baidu.navisdk.ui.routeguide.subview;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.navisdk.R;
import com.baidu.navisdk.comapi.mapcontrol.BNMapController;
import com.baidu.navisdk.comapi.mapcontrol.BNMapObserver;
import com.baidu.navisdk.model.NaviDataEngine;
import com.baidu.navisdk.model.RoutePlanModel;
import com.baidu.navisdk.ui.routeguide.control.RGFsmActionManager;
import com.baidu.navisdk.ui.routeguide.control.RGPickPointManager;
import com.baidu.navisdk.ui.routeguide.control.RGUiStateManager;
import com.baidu.navisdk.ui.routeguide.fsm.RouteGuideFSM;
import com.baidu.navisdk.ui.routeguide.model.RGCacheStatus;
import com.baidu.navisdk.ui.routeguide.subview.widget.PickPointPopupWidget;
import com.baidu.navisdk.util.common.LogUtil;
import com.baidu.navisdk.util.jar.JarUtils;
import com.baidu.nplatform.comapi.basestruct.GeoPoint;

/**
 * Description:地图选点View，涉及到点选和弹出框的显示
 *
 */
public class PickPointSubView extends BaseSubView implements View.OnClickListener {
	
	public PickPointSubView(Activity activity, ViewGroup parent, PickPointListener listener) {
		mActivity = activity;
		pickPointListener = listener;
		mContainer = parent;
		//初始化view
		mPickPointView = JarUtils.inflate(activity,
				R.layout.nsdk_layout_rg_selectpt_view, null);
		// The title, back and confirm views below are looked up through parent only after this
		// add, so they can come from the inflated layout; this add must stay before those lookups.
		mContainer.addView(mPickPointView);
		mPopupWidget = new PickPointPopupWidget(mActivity);
		// The bubble starts hidden and is added after the pick view, so it is drawn above it.
		mPopupWidget.setVisible(false);
		//添加选点的气泡
		mPopupWidget.setMapController(BNMapController.getInstance().getMapController());
		mContainer.addView(mPopupWidget.getView());
		
		mTitleLayout = (RelativeLayout) parent.findViewById(R.id.pickpoint_title_layout);
		mTitleText = (TextView)parent.findViewById(R.id.pickpoint_title_tv);
		mBackBtn = (ImageButton) parent.findViewById(R.id.btn_pickpoint_back);
		mBackBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackClicked();
			}			
		});
		mConfirmBtn = (ImageButton) parent.findViewById(R.id.btn_confirm_pickpoint);
		mConfirmBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onPickPointResult();   
			}
		});
	}
	
	@Override
	protected void show() {
		super.show();
		// The map observer is only registered while the view is shown; hide() and release()
		// remove it, so map taps do not reach this view after it is hidden.
		BNMapController.getInstance().addObserver(mMapObserver);
		
		if(mPickPointView != null) {
			mPickPointView.setVisibility(View.VISIBLE);
		}
		// Paired with the value 3 reported by hide, so the UI state manager sees entering and
		// leaving pick mode.
		RGUiStateManager.getInstance().updateUiState(4);
	}

	@Override
	protected void hide() {
		super.hide();
		BNMapController.getInstance().deleteObserver(mMapObserver);
		
		//隐藏
		if(mPickPointView != null) {
			// INVISIBLE keeps the layout's space in the container, unlike GONE.
			mPickPointView.setVisibility(View.INVISIBLE);
		}
		RGUiStateManager.getInstance().updateUiState(3);
	}

	@Override
	public void onClick(View v) {
		
	}
	
	/**
	 * 界面销毁
	 */
	public void release() {
		// Nulling the view makes a second release skip the removal and makes later show or hide
		// skip the visibility change.
		if(mContainer != null && mPickPointView != null) {
			mContainer.removeView(mPickPointView);
			mPickPointView = null;
		}
		
		// Also removed here so that releasing while shown stops map events from reaching a
		// dismantled view.
		BNMapController.getInstance().deleteObserver(mMapObserver);
	}

	/**
	 * 设置Layout背景
	 * @param isDayStyle
	 */
	public void applyDayNightStyle(boolean isDayStyle) {
		// Any of the four views not found leaves the style unchanged.
		if (mBackBtn == null || mConfirmBtn == null 
				|| mTitleLayout == null || mTitleText == null) {
			return ;
		}
		
		int textColor = isDayStyle ? 0xff333333 : 0xffB2BDC1;
		mTitleText.setTextColor(textColor);
		// The back button, confirm button and title bar share one card background per mode; only
		// the back icon has its own day and night images.
		Drawable backBtnDrawable = JarUtils.getResources().getDrawable(
				isDayStyle ? R.drawable.nsdk_drawable_common_bg_prj_card_selector: 
		            R.drawable.nsdk_drawable_common_bg_prj_card_night);
		mBackBtn.setBackgroundDrawable(backBtnDrawable);
		Drawable backTextDrawable = JarUtils.getResources().getDrawable(
				isDayStyle ? R.drawable.nsdk_drawable_common_ic_map_back: 
			           R.drawable.nsdk_drawable_common_ic_map_back_night);
		mBackBtn.setImageDrawable(backTextDrawable);
		Drawable confirmBtnDrawable = JarUtils.getResources().getDrawable(
				isDayStyle ? R.drawable.nsdk_drawable_common_bg_prj_card_selector : 
		             R.drawable.nsdk_drawable_common_bg_prj_card_night);
		mConfirmBtn.setBackgroundDrawable(confirmBtnDrawable);
		Drawable titleLayoutBg = JarUtils.getResources().getDrawable(
				isDayStyle ? R.drawable.nsdk_drawable_common_bg_prj_card_selector: 
						R.drawable.nsdk_drawable_common_bg_prj_card_night);
		mTitleLayout.setBackgroundDrawable(titleLayoutBg);
	}

	/**
	 * 处理单击动作
	 * @param e
	 */
	void handleSingleClick(MotionEvent e) {
		LogUtil.e("RouteGuide", "handleSingleClick START");

		// Touch coordinates are truncated to whole pixels before conversion to a map position.
		int x = (int) e.getX();
		int y = (int) e.getY();
		GeoPoint geoPt = BNMapController.getInstance().getGeoPosByScreenPos(x,
				y);
		RoutePlanModel routePlanModel = (RoutePlanModel) NaviDataEngine
				.getInstance().getModel("RoutePlanModel");
		// The route plan's point-select node is marked with source 4 before the bubble opens;
		// there is no null check, so the RoutePlanModel must already be registered.
		routePlanModel
				.getPointSelectNode()
				.setFrom(4);
		// 设置点选气泡的Title
		String title = JarUtils.getResources().getString(
				R.string.nsdk_string_rg_pick_point);
		// The title follows the pick type: 1 gives the via-point title, 2 the end-point title, and
		// any other value keeps the generic pick title. For example, type 2 shows the end-point
		// title.
		if (RGCacheStatus.sPickPointType == 1) {
			title = JarUtils.getResources().getString(
					R.string.nsdk_string_rg_pick_via_point);// 途径点气泡title
		} else if (RGCacheStatus.sPickPointType == 2) {
			title = JarUtils.getResources().getString(
					R.string.nsdk_string_rg_pick_end_point);// 终点气泡title
		}

		if (mPopupWidget != null) {
			mPopupWidget.showPopup(geoPt, title, null, 0, true, null);
		}
		// Records that a tap has opened the bubble; dispatchPendingPick reads this flag.
		pendingPick = true;
	}

	/**
	 * 点选回调
	 */
	final void onPickPointResult() {
		LogUtil.e("RouteGuide", "BNPoiSearcherObserver");

		// Only acts while the bubble reports it is showing, so a confirm before any tap does
		// nothing.
		if (mPopupWidget != null && mPopupWidget.isShowing()) {
			mPopupWidget.hide();

			GeoPoint geoPt = mPopupWidget.getGeoPoint();
			// Type 1 reports a via point and type 2 an end point; other values only hide the
			// bubble.
			switch (RGCacheStatus.sPickPointType) {
			case 1:
				RGPickPointManager.getInstance().onPickViaPoint(geoPt);
				LogUtil.e("RouteGuide", "PICK_VIA_POINT");
				break;
			case 2:
				RGPickPointManager.getInstance().onPickEndPoint(geoPt);
				LogUtil.e("RouteGuide", "PICK_END_POINT ");
				break;
			default:
				break;
			}

		}
	}

	/**
	 * Confirms the pick once a point has been tapped on the map.
	 */
	final void dispatchPendingPick() {
		if (pendingPick) {
			onPickPointResult();
		}

	}

	private boolean pendingPick = false;

	/**
	 * 返回按钮的返回动作
	 */
	public void onBackClicked() {
		// The state machine is told of the back press first, then pick mode is left and guidance
		// resumed, and only then is an open bubble dismissed.
		RouteGuideFSM.getInstance().run("[返回]按钮点击");
		// 关闭点选模式
		RGFsmActionManager.getInstance().exitPickPointMode();
		RGFsmActionManager.getInstance().resumeRouteGuide();
		if (mPopupWidget != null && mPopupWidget.isShowing()) {
			// 取消选点气泡
			mPopupWidget.hide();
		}
	}
	
	private Activity mActivity;
	private PickPointListener pickPointListener;

	private ViewGroup mContainer;
	
	/**
	 * 选点的气泡
	 */
	private PickPointPopupWidget mPopupWidget;
	
	/**
	 * 地图事件的observer
	 */
	private BNMapObserver mMapObserver = new PickPointMapObserver(this);
	

	private RelativeLayout mTitleLayout;
	private TextView mTitleText;
	private ImageButton mConfirmBtn;
	private ImageButton mBackBtn;
	
	private View mPickPointView;
	
}
