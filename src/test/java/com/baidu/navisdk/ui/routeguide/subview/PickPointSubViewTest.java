/*
 * Robolectric tests that drive a PickPointSubView inside a bare FrameLayout of a plain Activity.
 * Each test sets the static RGCacheStatus.sPickPointType and simulates a map tap by sending a
 * touch-up event to BNMapController's observers. It then checks the popup the view adds to the
 * container and the nodes of the RoutePlanModel. The map is centred before each test, so a tap at
 * the screen centre maps to 121.473700,31.230400, and release follows each test.
 */
package com.baidu.navisdk.ui.routeguide.subview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.baidu.navisdk.R;
import com.baidu.navisdk.comapi.mapcontrol.BNMapController;
import com.baidu.navisdk.model.NaviDataEngine;
import com.baidu.navisdk.model.RoutePlanModel;
import com.baidu.navisdk.model.RoutePlanNode;
import com.baidu.navisdk.ui.routeguide.control.RGUiStateManager;
import com.baidu.navisdk.ui.routeguide.fsm.RouteGuideFSM;
import com.baidu.navisdk.ui.routeguide.model.RGCacheStatus;
import com.baidu.nplatform.comapi.basestruct.GeoPoint;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** PickPointSubView as PickPointExample (its host) joins it. */
@RunWith(RobolectricTestRunner.class)
public class PickPointSubViewTest {
    /**
     * The model comes from the NaviDataEngine instance, so the tests read its end node and via
     * count before tapping and compare against those values rather than against an empty plan.
     */
    private final RoutePlanModel plan = (RoutePlanModel) NaviDataEngine.getInstance().getModel("RoutePlanModel");
    private Activity activity;
    private FrameLayout container;
    private PickPointSubView subView;

    @Before
    public void show() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new FrameLayout(activity);
        activity.setContentView(container);
        // Centre 121473700,31230400 at level 18; the coordinates the tests expect depend on this
        // centre and level.
        BNMapController.getInstance().setMapStatus(new GeoPoint(121473700, 31230400), 18);
        // Resets the selection source to 0, so a later reading of 0 shows that no tap was taken.
        plan.getPointSelectNode().setFrom(0);
        subView = new PickPointSubView(activity, container, null);
        subView.setVisible(true);
    }

    @After
    public void release() {
        subView.release();
    }

    @Test
    public void endPointTapShowsPopupAndConfirmSetsItOnce() {
        RGCacheStatus.sPickPointType = 2;
        // The tap lands 100 px right of and 100 px above centre. At level 18 that is 898 units
        // east and 768 units north of the centre, giving 121.474598,31.231168.
        tap(100, -100);
        assertEquals("设为终点", popup().getText().toString());
        assertEquals(View.VISIBLE, popup().getVisibility());
        // A tap that is taken sets the selection source to 4.
        assertEquals(4, plan.getPointSelectNode().getFrom());
        click(R.id.btn_confirm_pickpoint);
        assertEquals(View.GONE, popup().getVisibility());
        RoutePlanNode end = plan.getEndNode();
        assertEquals("121.474598,31.231168", end.getGeoPoint().toString());
        // A second confirm without a new tap must leave the same end node object in the plan.
        click(R.id.btn_confirm_pickpoint);
        assertSame(end, plan.getEndNode());
    }

    @Test
    public void viaPointTapBecomesAViaPoint() {
        RGCacheStatus.sPickPointType = 1;
        int vias = plan.getViaNodes().size();
        RoutePlanNode end = plan.getEndNode();
        tap(0, 0);
        assertEquals("设为途经点", popup().getText().toString());
        click(R.id.btn_confirm_pickpoint);
        assertEquals(vias + 1, plan.getViaNodes().size());
        // The new via point is appended after the existing ones, at index vias, with the centre's
        // coordinates.
        assertEquals("121.473700,31.230400", plan.getViaNodes().get(vias).getGeoPoint().toString());
        assertSame(end, plan.getEndNode());
    }

    @Test
    public void confirmBeforeTapDoesNothingAndBackLeavesPickMode() {
        RGCacheStatus.sPickPointType = 2;
        RoutePlanNode end = plan.getEndNode();
        click(R.id.btn_confirm_pickpoint);
        assertSame(end, plan.getEndNode());
        tap(0, 0);
        click(R.id.btn_pickpoint_back);
        // The back button reports its event to RouteGuideFSM, resets sPickPointType to 0 and hides
        // the popup.
        assertEquals("[返回]按钮点击", RouteGuideFSM.getInstance().getLastEvent());
        assertEquals(0, RGCacheStatus.sPickPointType);
        assertEquals(View.GONE, popup().getVisibility());
    }

    @Test
    public void showHideDayNightAndRelease() {
        View layout = activity.findViewById(R.id.pickpoint_title_layout);
        // The UI state is 4 while the view is shown and 3 once it is hidden.
        assertEquals(4, RGUiStateManager.getInstance().getUiState());
        subView.setVisible(false);
        assertEquals(3, RGUiStateManager.getInstance().getUiState());
        assertEquals(View.INVISIBLE, layout.getVisibility());
        RGCacheStatus.sPickPointType = 2;
        tap(0, 0); // a hidden view takes no taps
        assertEquals(0, plan.getPointSelectNode().getFrom());
        assertEquals(View.GONE, popup().getVisibility());
        subView.setVisible(true); // shown again: release() alone must stop its taps

        TextView title = activity.findViewById(R.id.pickpoint_title_tv);
        ImageButton back = activity.findViewById(R.id.btn_pickpoint_back);
        // false selects the night style: grey title text plus the night back icon and card
        // background.
        subView.applyDayNightStyle(false);
        assertEquals(0xffB2BDC1, title.getCurrentTextColor());
        assertEquals(R.drawable.nsdk_drawable_common_ic_map_back_night, shadowOf(back.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.nsdk_drawable_common_bg_prj_card_night, shadowOf(layout.getBackground()).getCreatedFromResId());
        subView.applyDayNightStyle(true);
        assertEquals(0xff333333, title.getCurrentTextColor());
        assertEquals(R.drawable.nsdk_drawable_common_ic_map_back, shadowOf(back.getDrawable()).getCreatedFromResId());

        // After release the title layout is gone from the activity, and a tap leaves the selection
        // source at 0 with no popup shown.
        subView.release();
        assertNull(activity.findViewById(R.id.pickpoint_title_layout));
        RGCacheStatus.sPickPointType = 2;
        tap(0, 0);
        assertEquals(0, plan.getPointSelectNode().getFrom());
        assertEquals(View.GONE, popup().getVisibility());
    }

    private void tap(int dx, int dy) {
        DisplayMetrics screen = Resources.getSystem().getDisplayMetrics();
        // Sends an ACTION_UP straight to the map controller's observers at the screen centre
        // shifted by dx and dy; screen y grows downward, so a negative dy is above the centre.
        BNMapController.getInstance().notifyObservers(2, 514, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP,
                screen.widthPixels / 2f + dx, screen.heightPixels / 2f + dy, 0));
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    /** The popup's view, the last one PickPointSubView put into the container. */
    private TextView popup() {
        // Relies on the popup being the container's last child; the cast fails if another kind of
        // view was added after it.
        return (TextView) container.getChildAt(container.getChildCount() - 1);
    }
}
