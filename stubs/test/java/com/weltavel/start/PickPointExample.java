package com.weltavel.start;

import android.app.Activity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baidu.navisdk.R;
import com.baidu.navisdk.comapi.mapcontrol.BNMapController;
import com.baidu.navisdk.model.NaviDataEngine;
import com.baidu.navisdk.model.RoutePlanModel;
import com.baidu.navisdk.model.RoutePlanNode;
import com.baidu.navisdk.ui.routeguide.model.RGCacheStatus;
import com.baidu.navisdk.ui.routeguide.subview.PickPointSubView;
import com.baidu.nplatform.comapi.basestruct.GeoPoint;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Example of the navigation SDK's pick-point sub-view under Robolectric, doing its host's part: it
 * puts PickPointSubView into an activity's container, sets the pick type, shows it, forwards one
 * map tap as the map engine's event 2/514, clicks confirm, and prints the popup's title and the
 * point the route plan received. Arguments: pickType (1 via point, 2 end point) x y, then
 * optionally the map's centre longitude, latitude (degrees) and zoom level.
 */
@RunWith(RobolectricTestRunner.class)
public class PickPointExample {
    public static void main(String[] args) {
        System.setProperty("pickpoint.args", String.join(" ", args));
        Result result = JUnitCore.runClasses(PickPointExample.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void pickPoint() {
        String[] args = System.getProperty("pickpoint.args", "").trim().split("\\s+");
        int type, x, y;
        try {
            type = Integer.parseInt(args[0]);
            x = Integer.parseInt(args[1]);
            y = Integer.parseInt(args[2]);
            if (args.length > 3) {
                BNMapController.getInstance().setMapStatus(new GeoPoint(e6(args[3]), e6(args[4])),
                        Integer.parseInt(args[5]));
            }
        } catch (RuntimeException e) {
            System.out.println("arguments: pickType x y [centreLongitude centreLatitude level]");
            return;
        }
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        RGCacheStatus.sPickPointType = type;
        PickPointSubView subView = new PickPointSubView(activity, container, null);
        subView.setVisible(true);
        BNMapController.getInstance().notifyObservers(2, 514,
                MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        // The popup's view is the second one PickPointSubView put into the container.
        System.out.println("popup: " + ((TextView) container.getChildAt(1)).getText());
        activity.findViewById(R.id.btn_confirm_pickpoint).performClick();
        RoutePlanModel plan = (RoutePlanModel) NaviDataEngine.getInstance().getModel("RoutePlanModel");
        System.out.println("end point: " + describe(plan.getEndNode()));
        for (RoutePlanNode via : plan.getViaNodes()) {
            System.out.println("via point: " + describe(via));
        }
        subView.release();
    }

    private static int e6(String degrees) {
        return (int) Math.round(Double.parseDouble(degrees) * 1e6);
    }

    private static String describe(RoutePlanNode node) {
        return node == null ? "none" : node.getGeoPoint() + " (source " + node.getFrom() + ")";
    }
}
