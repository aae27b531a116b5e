/*
 * Captures a photo with the device camera app, checks that it is landscape and at least 1000x500,
 * stamps a time and date line onto it and returns its file URI to the caller. onCreate and the
 * rephoto button start the capture, choosing one of two paths by API level. onActivityResult picks
 * up the file and runs CheckBitmapOrientation, which also sets the downscale fields. If the check
 * passes, a black text strip is appended below the photo, on a worker thread after optional
 * downscaling in the newer path; if it fails, the text is drawn over the photo. Each editing step
 * rewrites the same file through saveBitmap, which also updates chooseUri, and pressing OK returns
 * that string in the "chooseUri" extra.
 */
package com.sydalor.cherysubscription.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.core.content.res.ResourcesCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sydalor.cherysubscription.R;
import com.sydalor.cherysubscription.api.AppMetricaRequest;
import com.sydalor.cherysubscription.api.Function;
import com.sydalor.cherysubscription.api.MyTarget;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Экран фотографирования
 */
public class ActivityAddPhoto extends AppCompatActivity implements View.OnClickListener{

    @BindView(R.id.llBtnOk) LinearLayout llBtnOk;
    @BindView(R.id.llBtnRephoto) LinearLayout llBtnRephoto;
    @BindView(R.id.llData) LinearLayout llData;
    @BindView(R.id.llProgress) LinearLayout llProgress;
    @BindView(R.id.ivPhoto) ImageView ivPhoto;
    /**
     * Absolute path of the file made by createImageFile; onActivityResult reopens the photo from
     * here for REQUEST_TAKE_PHOTO instead of reading the result intent.
     */
    private String mCurrentPhotoPath;
    /**
     * Request code for the FileProvider-based capture; onActivityResult compares it with
     * REQUEST_TAKE_PHOTO_OLD to pick the handling branch.
     */
    private static final int REQUEST_TAKE_PHOTO = 1;
    private final int REQUEST_TAKE_PHOTO_OLD = 758;
    /**
     * URI given to the camera by takePicture; onActivityResult copies it into chooseUri once the
     * camera reports RESULT_OK.
     */
    private Uri file;
    private Function function = new Function();
    /**
     * URI string of the current image. It starts as the string "false", is set from the captured
     * file, and is replaced by saveBitmap after each successful write; OK returns it.
     */
    private String chooseUri = "false";
    /**
     * Set to true by CheckBitmapOrientation when either side exceeds 2000 px;
     * changeBitmapResolutions re-decodes the file only when it is true.
     */
    private boolean isYgatie = false;
    /**
     * Decode divisor chosen together with isYgatie: 1, 2 or 4 depending on the image size.
     */
    private int inSampleSize = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_photo);
        getSupportActionBar().setElevation(0); if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // Binding has to follow setContentView so the annotated views exist before the listeners
        // below are attached.
        ButterKnife.bind(this);
        llBtnRephoto.setOnClickListener(this);
        llBtnOk.setOnClickListener(this);

        Log.w("api", Build.VERSION.SDK_INT + ""); // для проверки версии api на девайсе

        // The camera starts at once; its result arrives in onActivityResult, which fills the
        // preview.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) { // API < 21: старый метод съемки камерой
            takePicture();
        } else { // API 21+: новый метод съемки камерой
            dispatchTakePictureIntent();
        }
    }

    // Новый метод (API 21+)
    // Функция создания файла изображения
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // createTempFile inserts a random part between the prefix and ".jpg", so names stay unique
        // even within one second; the folder is app-specific external storage.
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        // Save the file path
        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }

    // Новый метод (API 21+)
    // Функция вызова камеры
    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            // On IOException photoFile stays null and the camera is not started.
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // The authority string must match a FileProvider declared for the app, or
                // getUriForFile throws IllegalArgumentException.
                Uri photoUri = FileProvider.getUriForFile(this,
                        "com.sydalor.cherysubscription.fileprovider",
                        photoFile);
                // EXTRA_OUTPUT makes the camera write the full-size image into this file instead
                // of returning a thumbnail in the result intent.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
            }
        }
    }

    // Старый метод (API < 21)
    // Функция вызова камеры
    private void takePicture() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        file = Uri.fromFile(getOutputMediaFile()); // создаем и получаем обработчик на новый файл
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, file); // выставляем его в параметры вызова активити камеры
        startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO_OLD); // стартуем, и получаем результат REQUEST_TAKE_PHOTO_OLD
    }

    // Старый метод (API < 21)
    // Создание файла для снимка
    private static File getOutputMediaFile() {
        // Photos go to a CherySubscription folder under the shared Pictures directory; null is
        // returned when that folder is missing and cannot be created.
        File mediaStorageDir = new File(
                Environment
                        .getExternalStoragePublicDirectory(
                                Environment.DIRECTORY_PICTURES
                        ), "CherySubscription");
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                return null;
            }
        }
        // The timestamp has second resolution, so two captures in the same second get the same
        // name and the later one replaces the earlier file.
        String timeStamp =
                new SimpleDateFormat("yyyyMMdd_HHmmss")
                        .format(new Date());
        File mediaFile = new File(mediaStorageDir.getPath() +
                File.separator + "IMG_" + timeStamp + ".jpg");
        return mediaFile;
    }

    // Редактирование изображения, запись на него даты и времени
    private Bitmap drawTextToBitmap(String photoUri, ArrayList<String> pData) {
        // Overlay variant used when CheckBitmapOrientation rejects the photo. It loads the full
        // image from the URI, returns null if it cannot be read, draws each line in dark grey at a
        // fixed 68 px size and saves the result over chooseUri.
        Bitmap bitmap = null;
        try {
            bitmap = android.provider.MediaStore.Images.Media.getBitmap(getContentResolver(), Uri.parse(photoUri));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        // The bitmap is copied below as mutable because a Canvas can only draw on a mutable
        // bitmap, and a decoded one may not be.
        android.graphics.Bitmap.Config bitmapConfig = bitmap.getConfig();
        // set default bitmap config if none
        if(bitmapConfig == null) {
            bitmapConfig = android.graphics.Bitmap.Config.ARGB_8888;
        }
        // resource bitmaps are imutable,
        // so we need to convert it to mutable one
        bitmap = bitmap.copy(bitmapConfig, true);

        Canvas canvas = new Canvas(bitmap);

        // new antialised Paint
        Typeface typeface = ResourcesCompat.getFont(this, R.font.opensans_semibold);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(typeface);
        paint.setColor(Color.rgb(60, 60, 60)); // text color - #3C3C3C
        paint.setTextSize(68); // text size in pixels
        paint.setShadowLayer(1f, 3f, 3f, Color.WHITE); // text shadow

        for (int i = 0; i < pData.size(); i++) {
            Rect bounds = new Rect();
            paint.getTextBounds(pData.get(i), 0, pData.get(i).length(), bounds);
            // Example: width 3000 and a 900 px wide line give x = 1050, centring it. For y, line i
            // sits at (i+7)/10 of height plus text height: height 1500 and text height 50 give
            // 155*7 = 1085, about 70% down; integer division truncates before multiplying.
            int x = (bitmap.getWidth() - bounds.width()) / 2;
            int y = ((bitmap.getHeight() + bounds.height())/10)*(i+7);

            canvas.drawText(pData.get(i), x, y, paint);
        }

        // Saves to chooseUri, not photoUri; callers pass chooseUri, so both name the same file.
        saveBitmap(chooseUri, bitmap);

        return bitmap;
    }

    /**
     * Strip variant called from createBlackBitmap. The text size scales with width at 60 px per
     * 1600 px, so a 2000 px wide strip gets (2000/1600)*60 = 75 px text. The lines are drawn in
     * grey and the strip is saved over chooseUri.
     */
    private Bitmap drawTextToBitmap(Bitmap pBitmap, ArrayList<String> pData) {

        android.graphics.Bitmap.Config bitmapConfig = pBitmap.getConfig();
        // set default bitmap config if none
        if(bitmapConfig == null) {
            bitmapConfig = android.graphics.Bitmap.Config.ARGB_8888;
        }
        // resource bitmaps are imutable,
        // so we need to convert it to mutable one
        pBitmap = pBitmap.copy(bitmapConfig, true);

        Canvas canvas = new Canvas(pBitmap);

        int textSize = (int) ((float) pBitmap.getWidth()/1600 * 60);
        // new antialised Paint
        Typeface typeface = ResourcesCompat.getFont(this, R.font.opensans_semibold);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(typeface);
        paint.setColor(Color.GRAY); // text color - #888888
        paint.setTextSize(textSize); // text size in pixels
        paint.setShadowLayer(1f, 3f, 3f, Color.WHITE); // text shadow

        for (int i = 0; i < pData.size(); i++) {
            Rect bounds = new Rect();
            paint.getTextBounds(pData.get(i), 0, pData.get(i).length(), bounds);
            int x = (pBitmap.getWidth() - bounds.width()) / 2;
            // With one line the baseline is ((height + textHeight)/4)*2, close to the vertical
            // middle: a 375 px strip and 54 px text give 107*2 = 214.
            int y = ((pBitmap.getHeight() + bounds.height())/4)*(i+2);

            canvas.drawText(pData.get(i), x, y, paint);
        }

        // This write replaces the photo file with the strip alone. obedenitBitmap has already
        // decoded the photo into memory and writes the merged image afterwards, so the final file
        // holds both.
        saveBitmap(chooseUri, pBitmap);

        return pBitmap;
    }

    // Склеивание изображения фотографии и изображения с текстом
    private Bitmap obedenitBitmap() {
        // Decodes the photo, builds the strip, stacks them vertically and saves the result over
        // chooseUri; any exception gives null. The photo must be decoded before createBlackBitmap
        // runs, because the strip's own save overwrites the same file.
        Bitmap bitmapPhoto;
        Bitmap bitmapBlack;

        try {
            bitmapPhoto = MediaStore.Images.Media.getBitmap(getContentResolver(), Uri.parse(chooseUri));
            if(bitmapPhoto!=null) {
                bitmapBlack = createBlackBitmap();
                // Example: a 2000x1500 photo and a 2000x375 strip give a 2000x1875 image.
                Bitmap comboImage = mergeMultiple(new Bitmap[]{bitmapPhoto, bitmapBlack});
                saveBitmap(chooseUri, comboImage);
                return comboImage;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return null;
    }

    // Создание изображения с текстом и возврат его
    private Bitmap createBlackBitmap() {
        // Decodes the whole photo only to read its size, then makes a black ARGB strip of the same
        // width and a quarter of the height; for example, 2000x1500 gives 2000x375.
        Bitmap bitmap;

        try {
            bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), Uri.parse(chooseUri));
            if(bitmap!=null) {
                Bitmap mutableBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight()/4, Bitmap.Config.ARGB_8888);
                mutableBitmap.eraseColor(Color.BLACK);
                ArrayList<String> dataArray = new ArrayList<>();
                // A single line: the value for KEY_TIME, a comma and a space, then the value for
                // KEY_DATE.
                dataArray.add(function.getStringResource(this, Function.KEY_TIME) + ", " + function.getStringResource(this, Function.KEY_DATE));
                return drawTextToBitmap(mutableBitmap, dataArray);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return null;
    }

    private Bitmap mergeMultiple(Bitmap[] parts) {

        // The output width comes from the first part only. The second part is drawn at x 0,
        // directly below the first, at y equal to the first part's height. Exactly two parts are
        // expected, with index 0 on top.
        Bitmap result = Bitmap.createBitmap(parts[0].getWidth(), parts[0].getHeight() + parts[1].getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();

        canvas.drawBitmap(parts[0], 0f, 0f, paint);
        canvas.drawBitmap(parts[1], 0f, parts[0].getHeight(), paint);
        return result;
    }

    @Override
    public void onClick(View v) {
        // Both analytics events are sent for every click, before the button is identified.
        AppMetricaRequest.addEvent(this, AppMetricaRequest.EVENTS, AppMetricaRequest.CLICK_TO_VIEW); // AppMetrica Request
        MyTarget.addEvent(this, MyTarget.EVENTS, MyTarget.CLICK_TO_VIEW); // MyTarget Request
        switch (v.getId()) {
            case R.id.llBtnOk:
                // The caller gets the current chooseUri string under the "chooseUri" key;
                // saveBitmap keeps it pointing at the last written image.
                Intent intent = new Intent();
                intent.putExtra("chooseUri", chooseUri);
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.llBtnRephoto:
                // Retaking creates a new file. chooseUri is replaced only when the new camera
                // result comes back, and this class deletes nothing.
                Log.w("api", Build.VERSION.SDK_INT + ""); // для проверки версии api на девайсе
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) { // API < 21: старый метод съемки камерой
                    takePicture();
                } else { // API 21+: новый метод
                    dispatchTakePictureIntent();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_TAKE_PHOTO_OLD: // Старый метод съемки камерой (API < 21): сохранение фотографии с помощью приложения камеры
                if (resultCode == RESULT_OK) {
                    // file holds the URI stored by takePicture. This branch merges on the main
                    // thread and never calls changeBitmapResolutions, whatever sample size the
                    // check chose.
                    chooseUri = file.toString(); //file from the global variable

                    // Проверка размеров и ориентации снимка
                    if(CheckBitmapOrientation(chooseUri)) {
                        ivPhoto.setImageBitmap(obedenitBitmap());
                        Log.w("Старый кустарный метод, новый chooseUri", chooseUri);
                    } else {
                        // When the check fails, the error dialog is already shown and OK is
                        // hidden; the time and date are still drawn straight onto the photo for
                        // the preview.
                        ArrayList<String> dataArray = new ArrayList<>();
                        dataArray.add(function.getStringResource(this, Function.KEY_TIME) + ", " + function.getStringResource(this, Function.KEY_DATE));
                        ivPhoto.setImageBitmap(drawTextToBitmap(chooseUri, dataArray));
                    }
                    // Рисует поверх квадратика со временем с данными которые были записаны ранее
                } else {
                    // A cancelled capture closes the screen with RESULT_CANCELED through
                    // onBackPressed.
                    onBackPressed();
                }
                break;

            case REQUEST_TAKE_PHOTO: // Новый метод съемки камерой (API 21+)
                if (resultCode == RESULT_OK) {
                    // mCurrentPhotoPath was set by createImageFile before the camera was launched.
                    File imgFile = new File(mCurrentPhotoPath);
                    if(imgFile.exists()){

                        Log.w("File to bytes", getFileSizeBytes(imgFile));

                        // A zero-length file means no image was written, and it closes the screen
                        // like a cancel.
                        if (!getFileSizeBytes(imgFile).equals("0")) {

                            chooseUri = Uri.fromFile(new File(mCurrentPhotoPath)).toString();

                            // Проверка размеров и ориентации снимка
                            if (CheckBitmapOrientation(chooseUri)) {
                                // While the progress view is visible, onBackPressed refuses to
                                // leave, so the worker is not interrupted by finishing the
                                // activity.
                                llProgress.setVisibility(View.VISIBLE);
                                llData.setVisibility(View.GONE);
                                // Downscaling and merging run off the main thread. The order
                                // matters: obedenitBitmap reads the file that
                                // changeBitmapResolutions may just have rewritten, and both update
                                // chooseUri through saveBitmap.
                                Thread changeImage = new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        changeBitmapResolutions(chooseUri);
                                        obedenitBitmap();
                                        // View changes must return to the UI thread; the preview
                                        // is loaded from the final file, not from a bitmap
                                        // returned by the worker.
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                llProgress.setVisibility(View.GONE);
                                                llData.setVisibility(View.VISIBLE);
                                                ivPhoto.setImageURI(Uri.parse(chooseUri)); // отрисовка фотки из Uri
                                            }
                                        });
                                    }
                                });
                                changeImage.start();
                                Log.w("Через гугл метод, новый chooseUri", chooseUri);
                            } else {
                                ArrayList<String> dataArray = new ArrayList<>();
                                dataArray.add(function.getStringResource(this, Function.KEY_TIME) + ", " + function.getStringResource(this, Function.KEY_DATE));
                                ivPhoto.setImageBitmap(drawTextToBitmap(chooseUri, dataArray));
                                // Рисует поверх квадратика со временем с данными которые были записаны ранее
                            }
                        } else { onBackPressed(); }
                    } else { onBackPressed(); }
                } else { onBackPressed(); }
                break;

        }
    }

    // Длинна файла в Мб
    private static String getFileSizeMegaBytes(File file) {
        // Example: 1048576 bytes give "1.0 mb".
        return (double) file.length() / (1024 * 1024) + " mb";
    }

    // Длинна файла в Кб
    private static String getFileSizeKiloBytes(File file) {
        // Example: 1536 bytes give "1.5 kb".
        return (double) file.length() / 1024 + " kb";
    }

    // Длинна файла в байтах
    private static String getFileSizeBytes(File file) {
        // Returned as text so onActivityResult can compare it with "0".
        return file.length() + "";
    }

    // Всплывающее сообщение @param type -Тип сообщения(0 - информация, 1 - ошибка, 2 - внимание)
    // @param title -Заголовок @param message -Текст сообщения
    private void showMessage(int type, String title, String message) {
        // type picks which of the three icons is visible; a value other than 0, 1 or 2 leaves the
        // layout's default visibility.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        final View alertLayout = inflater.inflate(R.layout.alert_dialog_btn, null);

        ImageView ivPositive = alertLayout.findViewById(R.id.ivPositive);
        ImageView ivNegative = alertLayout.findViewById(R.id.ivNegative);
        ImageView ivWarning = alertLayout.findViewById(R.id.ivWarning);

        switch (type) {
            case 0: // Информация
                ivPositive.setVisibility(View.VISIBLE);
                ivNegative.setVisibility(View.GONE);
                ivWarning.setVisibility(View.GONE);
                break;
            case 1: // Ошибка
                ivPositive.setVisibility(View.GONE);
                ivNegative.setVisibility(View.VISIBLE);
                ivWarning.setVisibility(View.GONE);
                break;
            case 2: // Внимание
                ivPositive.setVisibility(View.GONE);
                ivNegative.setVisibility(View.GONE);
                ivWarning.setVisibility(View.VISIBLE);
                break;
        }

        TextView tvTitle = alertLayout.findViewById(R.id.tvTitle);
        TextView tvMessage = alertLayout.findViewById(R.id.tvMessage);

        tvTitle.setText(title);
        tvMessage.setText(message);

        LinearLayout btnOk = alertLayout.findViewById(R.id.btnOk);

        dialogBuilder.setView(alertLayout);
        // The dialog is created before the listener is attached so the listener can close it
        // through finalAlert.
        final AlertDialog finalAlert = dialogBuilder.create();

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finalAlert.cancel();
            }
        });
        finalAlert.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow goes through onBackPressed, so the same progress guard applies.
        if (item.getItemId()==android.R.id.home){
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() { // Кнопка назад
        // Leaving is refused with a toast while the worker is processing, so the activity is not
        // finished in the middle of a write.
        if (llProgress.getVisibility()!=View.VISIBLE) {
            setResult(RESULT_CANCELED);
            finish();
        } else {
            Toast.makeText(this, "Подождите, выполняется запрос", Toast.LENGTH_SHORT).show();
        }
    }

    // Проверка ориентации и размеров картинки, выбор степени сжатия
    private boolean CheckBitmapOrientation(String path) {
        // Reads only the image bounds (inJustDecodeBounds allocates no pixels), sets isYgatie and
        // inSampleSize, then validates. Each false return hides OK and shows an error dialog; the
        // true return shows both buttons.
        InputStream inputStream;
        BitmapFactory.Options o;
        int Height = 0;
        int Width = 0;

        try {
            inputStream = getContentResolver().openInputStream(Uri.parse(path));
            o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;

            BitmapFactory.decodeStream(inputStream, null, o);
            inputStream.close();

            Width = o.outWidth;
            Height = o.outHeight;
        } catch (IOException e) {
            e.printStackTrace();
            llBtnOk.setVisibility(View.GONE); // Скрываем кнопку далее
            showMessage(1, "Ошибка при фотографировании", "Сделайте фотографию еще раз");
            return false;
        }

        Log.w("ActivityAddPhoto", "Width = " + Width);
        Log.w("ActivityAddPhoto", "Height = " + Height);

        // Вычисляем разрешение исходной картинки. Если слишком большая - возможны эксепшены, если очень маленькая - полоса тоже плохая
        if (Width <= 4000 && Height <= 4000) {
            if (Width <= 2000 && Height <= 2000) { // В принципе, ничего менять не нужно
                isYgatie = false;
                inSampleSize = 1;
            } else { // Если слишком большая, нужно будет сжимать, но не сильно, чтобы все было в прядке и с качеством
                isYgatie = true;
                inSampleSize = 2;
            }
        } else { // Очень большую картинку нужно сжимать сильно
            isYgatie = true;
            inSampleSize = 4;
        }

        // Images taller than wide are rejected; a square image passes this check.
        if (Height > Width) {
            llBtnOk.setVisibility(View.GONE); // Скрываем кнопку далее
            showMessage(1, "Ошибка при фотографировании", "Все фотографии должны быть выполнены в горизонтальной ориентации камеры");
            return false;
        } else



        if (Width >= 1000 && Height >= 500) { // Если хотя бы 1000х500 пикселей, то в принципе, грузить можно
            // Example: 1280x720 passes, while 960x720 fails on width.
            llBtnRephoto.setVisibility(View.VISIBLE); // Отображаем кнопку переснятия
            llBtnOk.setVisibility(View.VISIBLE); // Отображаем кнопку далее
            return true;
        } else { // А если меньше 1000х500, надо переснять
            llBtnOk.setVisibility(View.GONE); // Скрываем кнопку далее
            showMessage(1, "Ошибка при фотографировании", "Изображение маленького разрешения, нужно что бы было больше 1000 пикселей по ширине и больше 500 пикселей по высоте");
            return false;
        }
    }

    // Преобразование разрешения картинки (сжатие)
    private void changeBitmapResolutions(String path) {
        // Runs on the worker thread. If isYgatie is false, nothing happens and the file stays as
        // taken. Otherwise the file is re-decoded at reduced size and overwritten; any failure is
        // only logged and the full-size file remains.
        InputStream inputStream;
        BitmapFactory.Options o;

        if (isYgatie) {
            try {

                inputStream = getContentResolver().openInputStream(Uri.parse(path));
                o = new BitmapFactory.Options();
                // Each side is divided by this factor: with 4, a 6000x4000 image decodes to
                // 1500x1000.
                o.inSampleSize = inSampleSize;
                o.inJustDecodeBounds = false;
                o.inDither = true;
                o.inPreferredConfig = Bitmap.Config.ARGB_8888;

                Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, o);
                inputStream.close();

                Log.w("ActivityAddPhoto", "*** Итоговое разрешение изображения");
                Log.w("ActivityAddPhoto", "Ширина: " + bitmap.getWidth() + " пикселей");
                Log.w("ActivityAddPhoto", "Высота: " + bitmap.getHeight() + " пикселей");

                saveBitmap(path, bitmap);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    // Сохранение итогового изображения
    private void saveBitmap(String saveUri, Bitmap result){
        if(saveUri!=null) {
            if(result!=null) {
                Log.w("ActivityAddPhoto", "saveBitmap(): Сохранение картинки saveBitmap");
                Log.w("ActivityAddPhoto", "Uri.parse(saveUri): " + Uri.parse(saveUri));
                Log.w("ActivityAddPhoto", "Uri.parse(saveUri).getPath(): " + Uri.parse(saveUri).getPath());
                Log.w("ActivityAddPhoto", "Ширина saveBitmap: " + result.getWidth() + " пикселей");
                Log.w("ActivityAddPhoto", "Высота saveBitmap: " + result.getHeight() + " пикселей");

                try {
                    File file = new File(String.valueOf(Uri.parse(saveUri).getPath()));
                    Uri chooseResultUri = Uri.fromFile(file);
                    FileOutputStream out = new FileOutputStream(String.valueOf(file));
                    // Each save re-encodes at quality 75, so the image loses a little quality with
                    // every step in the chain.
                    result.compress(Bitmap.CompressFormat.JPEG, 75, out);
                    out.flush();
                    out.close();
                    chooseUri = chooseResultUri.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
