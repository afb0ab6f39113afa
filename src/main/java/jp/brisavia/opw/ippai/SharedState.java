package jp.brisavia.opw.ippai;

import android.content.res.AssetManager;
import android.graphics.Matrix;

// アプリ全体で共有する値
public class SharedState {
    public static AssetManager assets;

    public static Matrix transform = null;
    public static int screenHeight = 0;
    /**
     * Display width in pixels: photos are sized against it, and it is the divisor for warp
     * impulses and the GIF's scale; stays 0 until set.
     */
    public static int screenWidth = 0;
    public static float zoom = 0;
}
