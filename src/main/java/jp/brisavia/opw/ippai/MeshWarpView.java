/*
 * Animates a bitmap drawn through a 24x24 grid mesh on a SurfaceView, where each of the 625
 * vertices acts as a damped spring pulled back toward its rest position. surfaceChanged fits the
 * bitmap into the surface, lays out the rest grid, bends the mesh around the two touch circles
 * from setPointData, and starts the thread in run(). That thread integrates the velocities and
 * redraws about every 33 ms. applyWarp and applyStrongWarp push vertices by adding to their
 * velocities. exportGif stops that thread and replays the spring offline into a scaled-down GIF
 * that it saves and registers with the media store.
 */
package jp.brisavia.opw.ippai;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.MediaStore;
import android.text.format.Time;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;

public class MeshWarpView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
  private Bitmap sourceBitmap;
  /**
   * Names the one animation thread allowed to keep looping; volatile so that a null or a new
   * thread written from another thread is seen by run()'s loop check.
   */
  private volatile Thread animThread;
  private SurfaceHolder surfaceHolder; // Surfaceへの描画で使用する
  private int surfaceWidth = 0, surfaceHeight = 0; // SurfaceViewのサイズ（サーフェース（描画領域）サイズ）
  /**
   * Static and shared by all instances; the array sizes below are computed from these at class
   * load, so assigning them later would not resize the arrays.
   */
  private static int gridCols = 24; // グリッドの列数
  private static int gridRows = 24; // グリッドの行数
  /**
   * Two floats per vertex over a 25x25 vertex grid, so 1250; x,y pairs are stored row by row, the
   * layout drawBitmapMesh reads for 24 columns and rows.
   */
  private static int vertexFloatCount = (gridCols + 1) * (gridRows + 1) * 2;
  /**
   * frameBitmap and frameCanvas are recreated for each exported GIF frame.
   */
  Bitmap frameBitmap;
  Canvas frameCanvas;
  /**
   * Canvas locked by run() for each animation frame.
   */
  Canvas drawCanvas;
  int frameIndex = 0;
  float pixelScale = 2.4f; // GIF出力用の縮小率

  // タッチ操作の効果半径（タッチ位置に対してどの程度の範囲で歪み効果を出すかの設定）
  private int bulgeRadius = 0; // 膨らませる側
  private int bulgeX = 0;
  private int bulgeY = 0;
  private int pinchRadius = 0; // 内側に引き込む側
  private int pinchX = 0;
  private int pinchY = 0;

  // 頂点ごとの速度
  public class Velocity {
    public float x = 0f;
    public float y = 0f;
  }

  private float[] restPositions = new float[vertexFloatCount]; // メッシュの初期座標
  private float[] meshVerts = new float[vertexFloatCount]; // メッシュ現在の座標
  private float[] scaledVerts = new float[vertexFloatCount]; // GIF出力用に縮小したメッシュ座標

  /**
   * One entry per vertex, 625 in all, filled lazily by the update loops; entry i/2 matches float
   * pair i in the arrays above.
   */
  private Velocity[] velocities = new Velocity[(gridCols+1) *(gridRows+1)];

  // 速度の更新（初期座標へ引き戻し、減衰させる）
  private void updateVelocities() {
    // Spring step: each vertex gains 1/26 of its offset from rest, then keeps 98% of its speed; a
    // vertex 26 px left of rest gains 1, damped to 0.98. Only velocities change here; positions
    // move in advancePositions.
    for (int i = 0; i < vertexFloatCount; i += 2) {
      if (velocities[i / 2] == null) {
        velocities[i / 2] = new Velocity();
      }

      velocities[i / 2].x += (restPositions[i] - meshVerts[i]) / 26f;
      velocities[i / 2].y += (restPositions[i + 1] - meshVerts[i + 1]) / 26f;

      velocities[i / 2].x *= 0.98f;
      velocities[i / 2].y *= 0.98f;
    }
  }

  // 位置の更新（速度を適用）
  private void advancePositions() {
    // Moves each vertex by its velocity once; run() calls this after three or more velocity
    // updates, so the spring acts several times per position step.
    for (int i = 0; i < vertexFloatCount; i += 2) {
      if (velocities[i / 2] == null) {
        velocities[i / 2] = new Velocity();
      }

      meshVerts[i] += velocities[i / 2].x;
      meshVerts[i + 1] += velocities[i / 2].y;
    }

  }

  public MeshWarpView(Context context) {
    super(context);

    // Nothing is drawn or animated until surfaceChanged supplies a size.
    getHolder().addCallback(this);
  }



  /**
   * Kicks the mesh by adding an impulse to the velocity of each vertex whose undeformed grid point
   * lies inside the bulge or pinch circle, then draws the current mesh once; the motion itself
   * comes later. Unlike the update loops it does not create missing Velocity entries, so one of
   * them must have run first; sourceBitmap and SharedState.screenWidth must be set.
   */
  public void applyWarp() {
    // Fit-inside scale: a 720x1280 surface and a 1000x800 bitmap give min(0.72, 1.6) = 0.72, so
    // the image spans 720x576 and is centred with a 352 px top margin.
    float scaleFactorSmall = Math.min((float)surfaceWidth / sourceBitmap.getWidth(), (float)surfaceHeight / sourceBitmap.getHeight());

    for (int row = 0; row <= gridRows; row++) {
      for (int col = 0; col <= gridCols; col++) {
        // Index of vertex (row, col) in the pair arrays. Below, width*col/gridCols is int
        // division, so for a 1000 px bitmap column 7 sits at 291 rather than 291.67 before
        // scaling.
        int base = (row * (gridCols + 1) + col) * 2;
        // 整数除算で格子位置を求める
        float originalX = sourceBitmap.getWidth() * col / gridCols * scaleFactorSmall +
                (surfaceWidth - sourceBitmap.getWidth()* scaleFactorSmall) / 2f;
        float originalY = sourceBitmap.getHeight() * row / gridRows * scaleFactorSmall +
                (surfaceHeight - sourceBitmap.getHeight()* scaleFactorSmall) / 2f;
        float num_x = 0;
        float num_y = 0;
        // Squared-distance test, so points on the circle or with radius 0 get nothing. Falloff is
        // 1 - (d/r)^2: with surfaceHeight 1280 a vertex at the centre gets +6.4 x and +25.6 y, one
        // at half radius 0.75 of that.
        if (Math.pow(originalX - bulgeX, 2) + Math.pow(originalY - bulgeY, 2) < Math.pow(bulgeRadius, 2)) {
          double distance = Math.sqrt(Math.pow(originalX - bulgeX, 2) + Math.pow(originalY - bulgeY, 2));
          float sign = 1f;
          float factor = (float) (distance / (float) bulgeRadius);
          num_x += sign * (surfaceHeight / 200f) * (1 - factor * factor);
          num_y += sign * (surfaceHeight / 50f) * (1 - factor * factor);
          // The extra push grows with distance below the centre, as a fraction of the radius.
          if (originalY > bulgeY){ // 下側の膨らみ
            num_x += sign * (surfaceHeight / 400f) * (1 - factor * factor) * (originalY - bulgeY) / bulgeRadius;
            num_y += sign * (surfaceHeight / 100f) * (1 - factor * factor) * (originalY - bulgeY) / bulgeRadius;
          }
          if (originalX > bulgeX){ // 右側の膨らみ
            num_x += sign * (surfaceHeight / 400f) * (1 - factor * factor) * (originalX - bulgeX) / bulgeRadius;
            num_y += sign * (surfaceHeight / 100f) * (1 - factor * factor) * (originalX - bulgeX) / bulgeRadius;
          }
        }

        if (Math.pow(originalX - pinchX, 2) + Math.pow(originalY - pinchY, 2) < Math.pow(pinchRadius, 2)) {
          double distance = Math.sqrt(Math.pow(originalX - pinchX, 2) + Math.pow(originalY - pinchY, 2));
          float sign = 1f;
          float factor = (float) (distance / (float) pinchRadius);
          // The pinch mirrors the bulge only in x: x is subtracted while y is still added.
          num_x -= sign * (surfaceHeight / 200f) * (1 - factor * factor);
          num_y += sign * (surfaceHeight / 50f) * (1 - factor * factor);
          if (originalY > pinchY){ // 下側
            num_x -= sign * (surfaceHeight / 400f) * (1 - factor * factor) * (originalY - pinchY) / pinchRadius;
            num_y += sign * (surfaceHeight / 100f) * (1 - factor * factor) * (originalY - pinchY) / pinchRadius;
          }
          // Here originalX - pinchX is negative, so this term raises num_x and lowers num_y.
          if (originalX < pinchX){ // 左側
            num_x -= sign * (surfaceHeight / 400f) * (1 - factor * factor) * (originalX - pinchX) / pinchRadius;
            num_y += sign * (surfaceHeight / 100f) * (1 - factor * factor) * (originalX - pinchX) / pinchRadius;
          }
        }
        // 膨らみと引き込みの合計を速度に加える
        velocities[base / 2].x += num_x/1.2f *6f*bulgeRadius/SharedState.screenWidth;
        velocities[base / 2].y += num_y/1.2f *6f*bulgeRadius/SharedState.screenWidth;
      }
    }

    System.gc();
    // lockCanvas can return null when the surface is not ready; then the draw is skipped but the
    // velocity changes above remain.
    Canvas canvas = surfaceHolder.lockCanvas();
    if (canvas != null) {
      if (sourceBitmap != null) {
        // ビットマップのメッシュを描画
        try {
          // 背景を透明で塗りつぶす
          canvas.drawColor(0x00000000);
          // The mesh size is given in cells, so 25x25 vertices are read from meshVerts at offset
          // 0, with no colours.
          canvas.drawBitmapMesh(sourceBitmap, gridCols, gridRows, meshVerts, 0, null, 0, null);
        } catch (Exception e) {
        }
      }
      try {
        surfaceHolder.unlockCanvasAndPost(canvas);
      } catch (Exception e) {
      }
    }
  }

  // GIF出力
  public void exportGif(String filename, String fileTitle) {
    // The run() loop stops at its next check once this field is null; the export waits for it.
    Thread running = animThread;
    animThread = null; // gif生成中はバックグラウンドアニメーション不要
    if (running != null) {
      try {
        // Joining before touching meshVerts keeps the export from running alongside the animation
        // loop; an interrupt ends the wait early and is ignored.
        running.join();
      } catch (InterruptedException e) {
      }
    }

    // The GIF is assembled in memory and written to filename only after encoding finishes.
    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
    frameIndex = 0;
    // With SharedState.screenWidth 960 this is 2.4, so a 720 px wide surface gives 300 px GIF
    // frames.
    pixelScale = SharedState.screenWidth / 400f;

    GifEncoder encoder = new GifEncoder();
    encoder.start(outputStream);
    // Adds the touch kick to the velocities; the loop below then resets positions to rest, so the
    // export starts from a plain grid carrying those velocities.
    applyWarp();

    for (int row = 0; row <= gridRows; row++) {
      for (int col = 0; col <= gridCols; col++) {
        int base = (row * (gridCols + 1) + col) * 2;
        meshVerts[base] = restPositions[base];
        meshVerts[base+1] = restPositions[base+1];
      }

    }

    // Offline replay with a stiffer spring (1/18), stronger damping (0.97) and each position step
    // scaled by 4/5, one velocity update per position step.
    for (int frame = 0; frame <60; frame++) {
      // 速度と位置の更新
      for (int i = 0; i < vertexFloatCount; i += 2) {
        if (velocities[i / 2] == null) {
          velocities[i / 2] = new Velocity();
        }

        velocities[i / 2].x += (restPositions[i] - meshVerts[i]) / 18f;
        velocities[i / 2].y += (restPositions[i + 1] - meshVerts[i + 1]) / 18f;
        velocities[i / 2].x *= 0.97;
        velocities[i / 2].y *= 0.97;
        meshVerts[i] += velocities[i / 2].x * 4f/5f;
        meshVerts[i + 1] +=  velocities[i / 2].y * 4f/5f;

        // The same mesh divided by pixelScale so it fits the smaller frame bitmap.
        scaledVerts[i] = meshVerts[i] / pixelScale;
        scaledVerts[i + 1] = meshVerts[i + 1] / pixelScale;
      }

      // Steps 1, 4, ..., 58 are kept, giving 20 GIF frames out of 60 steps.
      if (frame%3==1) { // 3フレームごとに1枚出力
        // Sizes are truncated to whole pixels: 720x1280 at scale 2.4 gives 300x533.
        frameBitmap = Bitmap.createBitmap((int) ((float) surfaceWidth / pixelScale), (int) ((float) surfaceHeight / pixelScale), Bitmap.Config.RGB_565);
        frameCanvas = new Canvas(frameBitmap);

        frameCanvas.drawBitmapMesh(sourceBitmap, gridCols, gridRows, scaledVerts, 0, null, 0, null);

        encoder.addFrame(frameBitmap);
      }

    }

    encoder.finish();

    try {
      // Any failure in writing the file or in the media-store insert is logged and the method
      // returns normally.
      FileOutputStream os = new FileOutputStream (filename);
      os.write(outputStream.toByteArray());
      os.close();

      ContentResolver cr = getContext().getContentResolver();
      Time time = new Time();
      time.setToNow();
      long msec  = time.toMillis(false);

      // Registers the written path in the external images table as a gif, with DATE_TAKEN in
      // milliseconds.
      ContentValues values = new ContentValues(6);
      values.put(MediaStore.Images.Media.DATA, filename);
      values.put(MediaStore.Images.Media.MIME_TYPE, "image/gif");
      values.put(MediaStore.Images.Media.TITLE, fileTitle);
      values.put(MediaStore.Images.Media.DATE_TAKEN,msec);
      values.put(MediaStore.Images.Media.DESCRIPTION, fileTitle);
      cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }
    catch ( Exception e ) {
      // The animation thread stopped above is not restarted in this method; only surfaceChanged
      // starts one.
      Log.e("ERROR", e.toString());
    }
  }

  /**
   * Same grid walk, falloff and single draw as applyWarp.
   */
  public void applyStrongWarp() {
    float scaleFactorSmall = Math.min((float)surfaceWidth / sourceBitmap.getWidth(), (float)surfaceHeight / sourceBitmap.getHeight());

    for (int row = 0; row <= gridRows; row++) {
      for (int col = 0; col <= gridCols; col++) {
        int base = (row * (gridCols + 1) + col) * 2;
        // 整数除算で格子位置を求める
        float originalX = sourceBitmap.getWidth() * col / gridCols * scaleFactorSmall +
                (surfaceWidth - sourceBitmap.getWidth()* scaleFactorSmall) / 2f;
        float originalY = sourceBitmap.getHeight() * row / gridRows * scaleFactorSmall +
                (surfaceHeight - sourceBitmap.getHeight()* scaleFactorSmall) / 2f;
        float num_x = 0;
        float num_y = 0;
        if (Math.pow(originalX - bulgeX, 2) + Math.pow(originalY - bulgeY, 2) < Math.pow(bulgeRadius, 2)) {
          double distance = Math.sqrt(Math.pow(originalX - bulgeX, 2) + Math.pow(originalY - bulgeY, 2));
          float sign = 1f;
          float factor = (float) (distance / (float) bulgeRadius);
          num_x += sign * (surfaceHeight / 200f) * (1 - factor * factor);
          num_y += sign * (surfaceHeight / 50f) * (1 - factor * factor);
          if (originalY > bulgeY){ // 下側の膨らみ
            num_x += sign * (surfaceHeight / 400f) * (1 - factor * factor) * (originalY - bulgeY) / bulgeRadius;
            num_y += sign * (surfaceHeight / 100f) * (1 - factor * factor) * (originalY - bulgeY) / bulgeRadius;
          }
          if (originalX > bulgeX){ // 右側の膨らみ
            num_x += sign * (surfaceHeight / 400f) * (1 - factor * factor) * (originalX - bulgeX) / bulgeRadius;
            num_y += sign * (surfaceHeight / 100f) * (1 - factor * factor) * (originalX - bulgeX) / bulgeRadius;
          }
        }

        if (Math.pow(originalX - pinchX, 2) + Math.pow(originalY - pinchY, 2) < Math.pow(pinchRadius, 2)) {
          double distance = Math.sqrt(Math.pow(originalX - pinchX, 2) + Math.pow(originalY - pinchY, 2));
          float sign = 1f;
          float factor = (float) (distance / (float) pinchRadius);
          num_x -= sign * (surfaceHeight / 200f) * (1 - factor * factor);
          num_y += sign * (surfaceHeight / 50f) * (1 - factor * factor);
          if (originalY > pinchY){ // 下側
            num_x -= sign * (surfaceHeight / 400f) * (1 - factor * factor) * (originalY - pinchY) / pinchRadius;
            num_y += sign * (surfaceHeight / 100f) * (1 - factor * factor) * (originalY - pinchY) / pinchRadius;
          }
          if (originalX < pinchX){ // 左側
            num_x -= sign * (surfaceHeight / 400f) * (1 - factor * factor) * (originalX - pinchX) / pinchRadius;
            num_y += sign * (surfaceHeight / 100f) * (1 - factor * factor) * (originalX - pinchX) / pinchRadius;
          }
        }
        // 膨らみと引き込みの合計を速度に加える
        velocities[base / 2].x += num_x/1.6f *8f *bulgeRadius/SharedState.screenWidth;
        velocities[base / 2].y += num_y/1.6f *8f *bulgeRadius/SharedState.screenWidth;
      }
    }

    System.gc();
    Canvas canvas = surfaceHolder.lockCanvas();
    if (canvas != null) {
      if (sourceBitmap != null) {
        // ビットマップのメッシュを描画
        // 背景を透明で塗りつぶす
        canvas.drawColor(0x00000000);
        canvas.drawBitmapMesh(sourceBitmap, gridCols, gridRows, meshVerts, 0, null, 0, null);
      }
      try {
        surfaceHolder.unlockCanvasAndPost(canvas);
      } catch (Exception e) {
      }
    }
  }

  /**
   * Each pass does three spring updates, draws the mesh, pads the frame to about 33 ms or adds
   * catch-up updates when late, then advances positions once.
   */
  @Override
  public void run() {
    // A thread that the field no longer names stops, so a new size change leaves one running.
    while (animThread == Thread.currentThread()) {
      long before = System.currentTimeMillis();

      updateVelocities();
      updateVelocities();
      updateVelocities();

      if (surfaceHolder != null) {
        drawCanvas = surfaceHolder.lockCanvas();
        if (drawCanvas != null) {
          if (sourceBitmap != null) {
            // ビットマップのメッシュを描画
            // 背景を透明で塗りつぶす
            drawCanvas.drawColor(0x00000000);
            drawCanvas.drawBitmapMesh(sourceBitmap, gridCols, gridRows, meshVerts, 0, null, 0, null);
          }
          try {
            surfaceHolder.unlockCanvasAndPost(drawCanvas);
          } catch (Exception e) {
          }
        }
      }

      // Elapsed time covers the updates and the draw. Each 11 ms past 33 adds one catch-up update,
      // up to five: a 70 ms pass passes the 66 test and gets three extra, while 33 to 44 ms gets
      // none.
      long after = System.currentTimeMillis();
      // An interrupt cuts the sleep short and is ignored; the loop goes on while this thread is
      // still current.
      if (after - before < 33) {
        // 約33msごとに1フレームとなるよう待つ
        try {
          Thread.sleep(33 - (after - before));
        } catch (InterruptedException e) {
        }
      } else {
        // 描画が遅れた分だけ速度の更新を追加で行う
        if (after - before > 88) {
          updateVelocities();
          updateVelocities();
          updateVelocities();
          updateVelocities();
          updateVelocities();
        } else if (after - before > 77) {
          updateVelocities();
          updateVelocities();
          updateVelocities();
          updateVelocities();
        } else if (after - before > 66) {
          updateVelocities();
          updateVelocities();
          updateVelocities();
        } else if (after - before > 55) {
          updateVelocities();
          updateVelocities();
        } else if (after - before > 44) {
          updateVelocities();
        }
      }

      // Only one position step per pass, however many velocity updates came before.
      advancePositions();

    }
  }

  /**
   * Replaces the bitmap used by every draw; mesh positions are recomputed for it only on the next
   * surfaceChanged.
   */
  public void setBitmap (Bitmap bitmap) {
    if (this.sourceBitmap !=null) {
      this.sourceBitmap = null;
    }
    this.sourceBitmap = bitmap;
  }

  /**
   * Expects at least six ints: bulge x, y and radius, then pinch x, y and radius. Radii are cut to
   * 70% and truncated, so 100 becomes 70. The values take effect on later surfaceChanged and warp
   * calls.
   */
  public void setPointData(int[] pointData) {
    bulgeX = pointData[0];
    bulgeY = pointData[1];
    bulgeRadius = (int)((float)pointData[2]*0.7);
    pinchX = pointData[3];
    pinchY = pointData[4];
    pinchRadius = (int)((float)pointData[5]*0.7);
  }

  // SurfaceViewのサイズが確定した
  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    surfaceHolder = holder;
    surfaceWidth = width;
    surfaceHeight = height;

    // sourceBitmap must already be set, since its size is read here.
    float scaleFactorSmall = Math.min((float)surfaceWidth / sourceBitmap.getWidth(), (float)surfaceHeight / sourceBitmap.getHeight());

    // 初期座標と変形後の座標を組み立てる
    for (int row = 0; row <= gridRows; row++) {
      for (int col = 0; col <= gridCols; col++) {
        int base = (row * (gridCols + 1) + col) * 2;
        // 整数除算で格子位置を求める
        float originalX = sourceBitmap.getWidth() * col / gridCols * scaleFactorSmall +
                (surfaceWidth - sourceBitmap.getWidth() * scaleFactorSmall) / 2f;
        float originalY = sourceBitmap.getHeight() * row / gridRows * scaleFactorSmall +
                (surfaceHeight - sourceBitmap.getHeight()* scaleFactorSmall) / 2f;

        // Rest is recorded before any displacement, so the spring always pulls back to the plain
        // fitted grid.
        float destinationX = originalX;
        float destinationY = originalY;
        restPositions[base + 1] = destinationY;
        restPositions[base] = destinationX;

        // 座標は順に更新され、後の判定と計算には更新後の値を使う
        if (Math.pow(destinationX - bulgeX, 2) + Math.pow(destinationY - bulgeY, 2) < Math.pow(bulgeRadius, 2)) {
          double distance = Math.sqrt(Math.pow(destinationX - bulgeX, 2) + Math.pow(destinationY - bulgeY, 2));
          float factor = (float) (distance / (float) bulgeRadius);
          // Displacement goes straight into the position here, not into velocity as in applyWarp,
          // with the same 1 - (d/r)^2 falloff.
          destinationY += (surfaceHeight / 50f) * (1 - factor * factor);
          destinationX += (surfaceHeight / 200f) * (1 - factor * factor);
          if (destinationY > bulgeY){ // 下側の膨らみ
            destinationY += (surfaceHeight / 100f) * (1 - factor * factor) * (destinationY - bulgeY) / bulgeRadius;
            destinationX += (surfaceHeight / 400f) * (1 - factor * factor) * (destinationY - bulgeY) / bulgeRadius;
          }
          if (destinationX > bulgeX){ // 右側の膨らみ
            destinationY += (surfaceHeight / 100f) * (1 - factor * factor) * (destinationX - bulgeX) / bulgeRadius;
            destinationX += (1 - factor * factor) * (surfaceHeight / 400f) * (destinationX - bulgeX) / bulgeRadius;
          }
        }

        // The pinch test uses the point already moved by the bulge, so overlapping circles
        // compound.
        if (Math.pow(destinationX - pinchX, 2) + Math.pow(destinationY - pinchY, 2) < Math.pow(pinchRadius, 2)) {
          double distance = Math.sqrt(Math.pow(destinationX - pinchX, 2) + Math.pow(destinationY - pinchY, 2));
          float factor = (float) (distance / (float) pinchRadius);
          destinationY += (surfaceHeight / 50f) * (1 - factor * factor);
          destinationX -= (surfaceHeight / 200f) * (1 - factor * factor);
          if (destinationY > pinchY){ // 下側
            destinationY += (surfaceHeight / 100f) * (1 - factor * factor) * (destinationY - pinchY) / pinchRadius;
            destinationX -= (surfaceHeight / 400f) * (1 - factor * factor) * (destinationY - pinchY) / pinchRadius;
          }
          if (destinationX < pinchX){ // 左側
            destinationY += (surfaceHeight / 100f) * (1 - factor * factor) * (destinationX - pinchX) / pinchRadius;
            destinationX -= (1 - factor * factor) * (surfaceHeight / 400f) * (destinationX - pinchX) / pinchRadius;
          }
        }

        // meshVerts starts deformed while restPositions stays plain, so the new thread animates
        // the image settling back; existing velocities are kept.
        meshVerts[base] = destinationX;
        meshVerts[base + 1] = destinationY;
      }
    }

    System.gc();
    Canvas canvas = surfaceHolder.lockCanvas();
    if (canvas != null ) {
      if (sourceBitmap != null) {
        // ビットマップのメッシュを描画
        canvas.drawBitmapMesh(sourceBitmap, gridCols, gridRows, meshVerts, 0, null, 0, null);
      }
      try {
        surfaceHolder.unlockCanvasAndPost(canvas);
      } catch (Exception e) {
      }
    }
    // Clearing the field makes any older thread leave its loop at its next check; it is not
    // joined, so it may finish one more pass.
    if (animThread != null) {
      animThread = null;
    }
    // アニメーション用スレッド
    animThread = new Thread(this);
    animThread.start();
  }

  // サーフェス（描画対象）が作成された
  @Override
  public void surfaceCreated(SurfaceHolder holder) {
    // Only the holder is kept; size, mesh and thread come from the surfaceChanged that follows.
    surfaceHolder = holder;
  }
  @Override
  public void surfaceDestroyed(SurfaceHolder holder) {
    // Dropping the reference stops the loop at its next check, without waiting for it.
    if (animThread != null) {
      animThread = null;
    }
  }
}
