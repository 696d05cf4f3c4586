/*
 * Static helpers for views and device info: a short toast, the ANDROID_ID string, the installed
 * version name, and builders that turn two colors or two drawables into a StateListDrawable or
 * ColorStateList keyed on the pressed, checked or selected state. It also holds MyMap, a HashMap
 * kept in step with a value-to-key map for reverse lookups. The helpers share no state; each call
 * builds a fresh object.
 */
package com.lorratix.android.Utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.provider.Settings;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class Utils {

    public static final void showToast(Context context, String message) {
        Toast.makeText(context,message,Toast.LENGTH_SHORT).show();
    }

    /**
     * ANDROID_ID is read from Settings.Secure through the context's ContentResolver; the
     * HardwareIds lint warning is suppressed for this read.
     */
    @SuppressLint("HardwareIds")
    public static final String getDeviceID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Asks the PackageManager for this app's own package with flags 0 and returns its versionName.
     */
    public static final String getVersionName(Context context) {
        PackageInfo packageInfo = null;

        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return packageInfo.versionName;
    }

    /**
     * A HashMap that also records value to key in reverseMap on every put, and drops the replaced
     * value's entry while it still names that key. When several keys share a value, getKey returns
     * the key put last.
     */
    public static class MyMap<K, V> extends HashMap<K, V> {
        /**
         * Keyed by value, so it holds one key per distinct value.
         */
        public Map<V, K> reverseMap = new HashMap<V, K>();

        public K getKey(V value) {
            return this.reverseMap.get(value);
        }

        @Override
        public V put(K key, V value) {
            // get(key) is the value being replaced; its reverse entry is dropped only if it still
            // points at this key. Example: put("a",1) then put("b",1) leaves 1→"b"; a later
            // put("a",2) sees 1→"b", not "a", so it keeps it and adds 2→"a".
            if (Objects.equals(this.reverseMap.get(get(key)), key)) {
                this.reverseMap.remove(get(key));
            }
            this.reverseMap.put(value, key);
            return super.put(key, value);
        }
    }

    /**
     * A StateListDrawable uses the first entry whose states match, so the pressed entry goes first
     * and the empty state set, which matches anything, goes last as the default.
     */
    public static StateListDrawable selectorBackgroundColor(Context context, int normalColor, int pressedColor){
        StateListDrawable listDrawable = new StateListDrawable();
        listDrawable.addState(new int[] { android.R.attr.state_pressed },
                new ColorDrawable(pressedColor));
        listDrawable.addState(new int[] {}, new ColorDrawable(normalColor));
        return listDrawable;
    }

    public static StateListDrawable selectorBackgroundDrawable(Drawable normalForm, Drawable pressedForm) {
        StateListDrawable listDrawable = new StateListDrawable();
        listDrawable.addState(new int[] { android.R.attr.state_pressed }, pressedForm);
        listDrawable.addState(new int[] {}, normalForm);
        return listDrawable;
    }

    /**
     * Same layout as selectorBackgroundColor but keyed on state_checked, so the second color shows
     * while a radio button or similar checkable view is checked.
     */
    public static StateListDrawable selectorRadioButton(Context context, int normalColor, int pressedColor){
        StateListDrawable listDrawable = new StateListDrawable();
        listDrawable.addState(new int[] { android.R.attr.state_checked },
                new ColorDrawable(pressedColor));
        listDrawable.addState(new int[] {}, new ColorDrawable(normalColor));
        return listDrawable;
    }

    public static StateListDrawable selectorRadioDrawable(Drawable normalForm, Drawable pressedForm) {
        StateListDrawable listDrawable = new StateListDrawable();
        listDrawable.addState(new int[] { android.R.attr.state_checked }, pressedForm);
        listDrawable.addState(new int[] {}, normalForm);
        return listDrawable;
    }

    public static StateListDrawable selectorRadioImage(Context context,Drawable normalImage, Drawable pressedImage){
        StateListDrawable listDrawable = new StateListDrawable();
        listDrawable.addState(new int[] { android.R.attr.state_checked }, pressedImage);
        listDrawable.addState(new int[] {}, normalImage);
        return listDrawable;
    }

    public static ColorStateList selectorRadioText(Context context, int normalColor, int pressedColor){
        // The state sets and colors are parallel arrays read in order: index 0 pairs state_checked
        // with pressedColor, and index 1, the empty catch-all, pairs with normalColor.
        return new ColorStateList(new int[][]{new int[]{android.R.attr.state_checked},new int[]{}},new int[]{pressedColor, normalColor});
    }

    public static ColorStateList selectorText(Context context, int normalColor, int pressedColor){
        return new ColorStateList(new int[][]{new int[]{android.R.attr.state_pressed},new int[]{}},new int[]{pressedColor, normalColor});
    }

    /**
     * The color argument is a color resource id, not a color value; it is resolved through
     * Resources.getColor, using the two-argument form with a null theme on API 23 and above.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static void setButtonBackgroundColor(final Context context, final Button button, final int color){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            button.setBackgroundColor(context.getResources().getColor(color,null));
        }else{
            button.setBackgroundColor(context.getResources().getColor(color));
        }
    }

    public static void setButtonBackgroundColor(final Context context, final TextView button, final int color){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            button.setBackgroundColor(context.getResources().getColor(color,null));
        }else{
            button.setBackgroundColor(context.getResources().getColor(color));
        }
    }

    /**
     * The selected drawable is added first, so it wins whenever the view is selected; otherwise
     * the enabled entry applies. A view that is neither selected nor enabled matches no entry in
     * this list.
     */
    public static Drawable setDrawableSelector(Context context, String I, int unselected_id, int selected_id) {

        Drawable selected = null;
        Drawable unselected = null;

                unselected = VectorDrawableCompat.create(context.getResources(), unselected_id, null);
                selected = VectorDrawableCompat.create(context.getResources(), selected_id, null);


        StateListDrawable stateList = new StateListDrawable();
        stateList.addState(new int[]{android.R.attr.state_selected}, selected);
        stateList.addState(new int[]{android.R.attr.state_enabled}, unselected);
        return stateList;
    }
}
