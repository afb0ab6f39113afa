package jp.a.a.a.a;

import android.content.Context;
import android.view.ViewGroup;

/**
 * Stand-in for the Japanese ad SDK that MainActivity calls as jp.a.a.a.a.e, which cannot be had
 * here: its calls register and show nothing. Only the members MainActivity calls.
 */
public class e {
    public static void a(Context context, String publisherId, String mediaId, String spotId) {
    }

    public static void b(Context context, String publisherId, String mediaId, String spotId) {
    }

    public static void a(String spotId) {
    }

    public static void a(Context context, String spotId, ViewGroup container, boolean show) {
    }

    public static void a(Context context, String spotId) {
    }

    public static void b() {
    }
}
