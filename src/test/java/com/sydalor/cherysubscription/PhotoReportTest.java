/*
 * Robolectric tests of the photo report opened from the first contract in the main menu. The
 * report is a check list of two questions, each answered by a camera photo that is checked for
 * orientation and size and then saved with a date and time strip. newReport sets up a registered
 * user, registers a device camera and waits for the two questions. photograph opens the add-photo
 * screen from a row and answers its capture request with a JPEG written into the newest file in
 * the app's pictures folder. Native graphics and the decoding MediaStore shadow let the app read
 * real pixels.
 */
package com.sydalor.cherysubscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;

import com.sydalor.cherysubscription.activities.ActivityMainMenu;
import com.sydalor.cherysubscription.items.ItemPhotoReport;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Map;
import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = PhotoReportTest.DecodingMediaStore.class)
public class PhotoReportTest extends AppTest {
  /** Robolectric's MediaStore answers every getBitmap with a blank 100x100 image: here it decodes the file. */
  @Implements(MediaStore.Images.Media.class)
  public static class DecodingMediaStore {
    /**
     * Decodes the actual bytes behind the uri, so the app's size and orientation checks see the
     * photo the test wrote.
     */
    @Implementation
    protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
      try (InputStream in = resolver.openInputStream(uri)) {
        return BitmapFactory.decodeStream(in);
      }
    }
  }

  private ActivityMainMenu menu;

  /** The camera is the device's: an activity answers ACTION_IMAGE_CAPTURE. */
  private void cameraOnDevice() {
    // Registers an activity that resolves the capture intent, so the device appears to have a
    // camera.
    ResolveInfo camera = new ResolveInfo();
    camera.activityInfo = new ActivityInfo();
    camera.activityInfo.packageName = "device.camera";
    camera.activityInfo.name = "device.camera.Capture";
    shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
  }

  /** FileProvider keeps its roots statically, and each test has other storage folders. */
  @Before
  public void forgetFileProviderRoots() throws Exception {
    // Reaches the private static map through reflection and empties it before each test.
    Field cache = FileProvider.class.getDeclaredField("sCache");
    cache.setAccessible(true);
    ((Map<?, ?>) cache.get(null)).clear();
  }

  private Activity newReport() {
    registeredUser("05.03.2026");
    cameraOnDevice();
    menu = Robolectric.buildActivity(ActivityMainMenu.class).setup().get();
    // Row 0 of the contract list opens the check list for that contract.
    clickRow(menu.findViewById(R.id.lvDocuments), 0, 0);
    Activity checkList = openStarted(menu);
    ListView questions = checkList.findViewById(R.id.lvPhotoReport);
    // The questions load in the background, and this report has exactly two.
    waitFor(() -> questions.getAdapter() != null && questions.getAdapter().getCount() == 2);
    return checkList;
  }

  /** The camera writes a JPEG of the given size to the file that the app made for it. */
  private static void takePhoto(Activity addPhoto, int width, int height) throws Exception {
    // The add-photo screen must already have started the capture intent.
    Intent capture = shadowOf(addPhoto).getNextStartedActivityForResult().intent;
    assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
    File[] files = addPhoto.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles();
    // The most recently modified file, with ties broken by name, is taken as the file that the app
    // created for this capture.
    File target = Arrays.stream(files).max(Comparator.comparingLong(File::lastModified).thenComparing(File::getName)).get();
    Bitmap photo = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    // A solid blue fill lets the later pixel check tell the photo apart from the strip.
    photo.eraseColor(Color.rgb(30, 120, 220));
    try (FileOutputStream out = new FileOutputStream(target)) {
      photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
    }
    // Returns no data intent, because the photo is already in the provided file.
    shadowOf(addPhoto).receiveResult(capture, Activity.RESULT_OK, null);
  }

  private Activity photograph(Activity checkList, int question, int width, int height) throws Exception {
    clickRow(checkList.findViewById(R.id.lvPhotoReport), question, 0);
    Activity addPhoto = openStarted(checkList);
    takePhoto(addPhoto, width, height);
    return addPhoto;
  }

  private void photographLandscape(Activity checkList, int question) throws Exception {
    Activity addPhoto = photograph(checkList, question, 1200, 800);
    View ok = addPhoto.findViewById(R.id.llBtnOk);
    // The OK button appears only after the background processing of the photo ends.
    waitFor(() -> addPhoto.findViewById(R.id.llProgress).getVisibility() == View.GONE && ok.getVisibility() == View.VISIBLE);
    click(ok);
    returnResult(checkList, addPhoto);
  }

  private static int photoCount(Activity checkList, int question) {
    return ((ItemPhotoReport) ((ListView) checkList.findViewById(R.id.lvPhotoReport)).getAdapter().getItem(question)).photoCount;
  }

  @Test
  public void newReportThroughBothQuestionsReachesTheSendScreen() throws Exception {
    Activity checkList = newReport();
    assertTrue(dialogText(), dialogText().startsWith("Фотоотчет"));
    assertEquals("true", get("chery_sub_key_has_save4"));
    // Starting a report saves its state (section id, date, time and chosen contract), which is
    // what lets an interrupted report resume.
    assertEquals("section-daily", get("chery_sub_key_uid_section4"));
    assertTrue(get("chery_sub_key_date4").matches("\\d\\d\\.\\d\\d\\.\\d{4}"));
    assertTrue(get("chery_sub_key_time4").matches("\\d\\d:\\d\\d"));
    assertTrue(get("chery_sub_key_item_document4").startsWith("EV-1;Tiggo 7 Pro;"));
    photographLandscape(checkList, 0);
    photographLandscape(checkList, 1);
    assertEquals(1, photoCount(checkList, 0));
    assertEquals(1, photoCount(checkList, 1));
    // the saved photo is the camera's picture with the date and time strip, a quarter of its height, under it
    String saved = new ItemPhotoReport(get("chery_sub_key_all_items_photo_report4").split("\\|")[0]).chooseUri.get(0);
    Bitmap stamped = BitmapFactory.decodeFile(Uri.parse(saved).getPath());
    assertEquals(1200, stamped.getWidth());
    // 1200x800 plus a strip a quarter of 800 high, i.e. 200 pixels, gives 1000.
    assertEquals(1000, stamped.getHeight());
    // The top-left pixel lies in the blue photo; row 990 lies in the strip, whose RGB sum must be
    // within 30 of zero.
    assertTrue(Color.blue(stamped.getPixel(10, 10)) > 180);
    assertEquals(0, Color.red(stamped.getPixel(10, 990)) + Color.green(stamped.getPixel(10, 990)) + Color.blue(stamped.getPixel(10, 990)), 30);

    click(checkList.findViewById(R.id.llBtnNext));
    // With both questions answered, Next finishes the list with RESULT_OK, and the menu then opens
    // the sending screen.
    assertEquals(Activity.RESULT_OK, shadowOf(checkList).getResultCode());
    returnResult(menu, checkList);
    assertEquals(".activities.ActivitySendData", startedClass(menu));
  }

  @Test
  public void nextIsRefusedWhileAQuestionHasNoPhoto() throws Exception {
    Activity checkList = newReport();
    // Only question 1 is answered, so question 0 stays empty.
    photographLandscape(checkList, 1);
    click(checkList.findViewById(R.id.llBtnNext));
    assertTrue(dialogText(), dialogText().startsWith("Фотоотчет не завершен"));
    assertFalse(checkList.isFinishing());
  }

  @Test
  public void portraitAndTooSmallPhotosAreRefused() throws Exception {
    Activity checkList = newReport();
    // 800x1200 is portrait and is refused.
    Activity addPhoto = photograph(checkList, 0, 800, 1200);
    assertEquals(View.GONE, addPhoto.findViewById(R.id.llBtnOk).getVisibility());
    assertTrue(dialogText(), dialogText().contains("горизонтальной ориентации"));
    click(addPhoto.findViewById(R.id.llBtnRephoto));
    // 900x450 is landscape but is still refused for its resolution.
    takePhoto(addPhoto, 900, 450);
    assertEquals(View.GONE, addPhoto.findViewById(R.id.llBtnOk).getVisibility());
    assertTrue(dialogText(), dialogText().contains("маленького разрешения"));
  }

  @Test
  public void interruptedReportResumesWithItsPhotos() throws Exception {
    Activity checkList = newReport();
    photographLandscape(checkList, 0);
    // Leaving after one photo cancels the list but keeps its saved state.
    checkList.onBackPressed();
    assertEquals(Activity.RESULT_CANCELED, shadowOf(checkList).getResultCode());
    returnResult(menu, checkList);

    ActivityMainMenu again = Robolectric.buildActivity(ActivityMainMenu.class).setup().get();
    // A new menu finds the saved state and offers to continue it.
    waitFor(() -> dialogText().startsWith("Незавершенный фотоотчет"));
    clickDialog(R.id.btnYes);
    Intent resume = shadowOf(again).peekNextStartedActivity();
    // The resumed list receives the same saved contract.
    assertEquals(get("chery_sub_key_item_document4"), resume.getStringExtra("itemDocument"));
    Activity resumed = openStarted(again);
    // The photo for question 0 survives, while question 1 is still empty.
    assertEquals(1, photoCount(resumed, 0));
    assertEquals(0, photoCount(resumed, 1));
  }
}
