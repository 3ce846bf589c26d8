/*
 * Animates a route on a Google Map with two overlaid polylines. animateRoute first clears any
 * earlier run. It then plays a first pass: the foreground line grows point by point along the
 * route, and then it is erased from its start toward its end. After that, a looping pass recolours
 * the line from grey to purple and erases it again, every 3 seconds, until stopRoute or the next
 * animateRoute removes the listeners. The polylines, the animator sets and the context live in
 * fields of one shared instance, so only one route animation exists at a time.
 */
package com.fennovo.pasajero.usuario.Constans;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.fennovo.pasajero.R;

import java.util.List;

public class MapAnimator {
    /**
     * Created lazily by getInstance, and every caller gets this one object, so all callers share
     * the same polylines and animator sets.
     */
    private static  MapAnimator mapAnimator;
    /**
     * Colour that each looping pass starts from before it shifts to quantum_purple.
     */
    static final int GREY = Color.parseColor("#FFA7A6A6");


    private MapAnimator(){

    }

    public static MapAnimator getInstance(){
        if (mapAnimator==null){
            mapAnimator = new MapAnimator();
        }
        return  mapAnimator;
    }

    private Polyline backgroundPolyline, foregroundPolyline;
    private PolylineOptions optionsForeground;
    /**
     * Kept so the animation listeners can look up colours later; stopRoute sets it to null.
     */
    private Context mContext;

    /**
     * firstRunAnimSet plays once per route; secondLoopRunAnimSet restarts itself from its own end
     * listener.
     */
    private AnimatorSet firstRunAnimSet, secondLoopRunAnimSet;

    // Reset Route
    public void animateRoute(GoogleMap mMap, List<LatLng> directionPoint, Context mContext) {
        // directionPoint must hold at least one point, because both polylines are seeded with
        // directionPoint.get(0).
        this.mContext = mContext;

        //if previous animation running, finish
        if (firstRunAnimSet==null)
            firstRunAnimSet = new AnimatorSet();
        else {
            // The listeners are removed before end(), because end() delivers onAnimationEnd; for
            // this set that would start the looping set against the old route.
            firstRunAnimSet.removeAllListeners();
            firstRunAnimSet.end();
            firstRunAnimSet.cancel();
            firstRunAnimSet = new AnimatorSet();

        }

        //if previous animation running, finish
        if (secondLoopRunAnimSet==null)
            secondLoopRunAnimSet = new AnimatorSet();
        else {
            // Same reason as above: without removing the listeners, end() would make the loop set
            // restart itself.
            secondLoopRunAnimSet.removeAllListeners();
            secondLoopRunAnimSet.end();
            secondLoopRunAnimSet.cancel();
            secondLoopRunAnimSet = new AnimatorSet();
        }

        //Reset polylines
        if (foregroundPolyline!=null)
            foregroundPolyline.remove();
        // The old lines are removed from the map so that repeated calls do not stack polylines on
        // top of each other.
        if (backgroundPolyline!=null)
            backgroundPolyline.remove();

        //Background line, starts at the first point
        backgroundPolyline = mMap.addPolyline(new PolylineOptions()
                .add(directionPoint.get(0))
                .color(mContext.getResources().getColor(R.color.colorAccent))
                .width(dipToPixels(mContext, 4)));

        //Foreground line, grows along the route while animating
        foregroundPolyline = mMap.addPolyline(optionsForeground = new PolylineOptions()
                .add(directionPoint.get(0))
                .color(mContext.getResources().getColor(R.color.colorAccent))
                .width(dipToPixels(mContext, 4)));

        //----------Fade Background Out --------
        ValueAnimator fadeOutAnim = ValueAnimator.ofInt(0, 100);
        // Drives a percentage from 0 to 100 over 2 seconds; each update erases a larger share of
        // the route from its start.
        fadeOutAnim.setDuration(2000);
        fadeOutAnim.setInterpolator(new DecelerateInterpolator());
        fadeOutAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                List<LatLng> originPoints = backgroundPolyline.getPoints();
                int percentValue = (int) animation.getAnimatedValue();
                // For example, with 200 background points and a value of 25, edgeCircleIndex is
                // 50, so points 0 to 49 are dropped and the foreground shows points 50 to 199.
                int edgeCircleIndex = (int) (percentValue / 100f * originPoints.size());
                //Buat itung data mana aja yg akan di delete di garis bg
                originPoints.subList(0, edgeCircleIndex).clear();
                foregroundPolyline.setPoints(originPoints);
                //Ngerubah item di garis foreground
            }
        });
        fadeOutAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Restores the colour and the whole route once erasing finishes, so the next pass
                // starts from a full line.
                foregroundPolyline.setColor(mContext.getResources().getColor(R.color.colorAccent));
                foregroundPolyline.setPoints(backgroundPolyline.getPoints());
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        //Animation Color changed for created foreground ----------------------------------
        ValueAnimator animator = ValueAnimator.ofObject(new ArgbEvaluator(),
                GREY,
                mContext.getResources().getColor(R.color.quantum_purple));
        // Recolours the foreground from GREY to quantum_purple over 1.2 seconds at the start of
        // each looping pass.
        animator.setInterpolator(new AccelerateInterpolator());
        animator.setDuration(1200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                foregroundPolyline.setColor((Integer) animation.getAnimatedValue());
            }
        });

        //Animation route increase-----------------------------------------------------------
        ObjectAnimator objectAnimator = ObjectAnimator.ofObject(MapAnimator.this,"routeIncreaseForward",
                new RouteEvaluator(),directionPoint.toArray());
        // The ObjectAnimator treats each point of directionPoint as a keyframe. It calls
        // setRouteIncreaseForward by reflection with positions that RouteEvaluator interpolates
        // between neighbouring points. The whole list takes 2.9 seconds, however long the route
        // is.
        objectAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Copies the fully grown route into the background line, which fadeOutAnim later
                // reads its points from.
                backgroundPolyline.setPoints(foregroundPolyline.getPoints());
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        objectAnimator.setDuration(2900);



        // Grow first, then erase. The same fadeOutAnim instance is also placed in the looping set.
        firstRunAnimSet.playSequentially(objectAnimator,
                fadeOutAnim);
        firstRunAnimSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The looping passes begin only after the first grow-and-erase pass has ended.
                secondLoopRunAnimSet.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        secondLoopRunAnimSet.playSequentially(animator,
                fadeOutAnim);
        // A 3 second pause is applied before each start, so there is a gap between looping passes.
        secondLoopRunAnimSet.setStartDelay(3000);
        secondLoopRunAnimSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Restarting from its own end callback makes the loop run with no end until its
                // listeners are removed.
                secondLoopRunAnimSet.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        firstRunAnimSet.start(); //Start first run

    }

    // Stops both passes and lets go of the map's lines and the screen, for when the screen closes
    public void stopRoute() {
        // Both sets are created together in animateRoute, so a non-null first set means the loop
        // set exists as well.
        if (firstRunAnimSet != null) {
            firstRunAnimSet.removeAllListeners();
            firstRunAnimSet.cancel();
            secondLoopRunAnimSet.removeAllListeners();
            secondLoopRunAnimSet.cancel();
        }
        foregroundPolyline = null;
        backgroundPolyline = null;
        mContext = null;
    }
    public class RouteEvaluator implements TypeEvaluator<LatLng> {

        public RouteEvaluator()
        {

        }

        @Override
        public LatLng evaluate(float fraction, LatLng start, LatLng end) {
            // Linear interpolation on each axis; for example, fraction 0.5 between latitudes 10
            // and 20 gives 15.
            double lat = (end.latitude - start.latitude)*fraction+start.latitude;
            double lng = (end.longitude - start.longitude)*fraction+start.longitude;
            return new LatLng(lat, lng);
        }
    }

    // Setter for the "routeIncreaseForward" property driven by the ObjectAnimator
    public void setRouteIncreaseForward(LatLng newLoc)
    {
        //Append the new point to the foreground line
        List<LatLng> points = foregroundPolyline.getPoints();
        // One point is appended per animation frame, so the number of points drawn depends on the
        // frame rate, not on the route.
        points.add(newLoc);
        foregroundPolyline.setPoints(points);
    }

    public  static int dipToPixels(Context context, float dipValue){
        Resources r = context.getResources();
        // The result is truncated to an int; for example, 4 dp at density 2.0 gives 8 px.
        return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,dipValue,r.getDisplayMetrics());
    }

}
