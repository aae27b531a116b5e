/*
 * Runs the start screen of the registration flow: it sets up the links and buttons, and it walks
 * the user through the authorization steps until the main menu opens. onCreate binds the views,
 * starts the AppMetricaRequest and MyTarget helpers, and stops ServiceNotification. The start
 * button calls start(), which first checks the permissions for the current API level. If a
 * permission is missing, start() shows a dialog that requests the permissions, and
 * onRequestPermissionsResult calls start() again. Once all are granted, start() reads the flags
 * stored through Function and opens the first step that is not done. onActivityResult then chains
 * each finished step to the next one.
 */
package com.sydalor.cherysubscription.authorization;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sydalor.cherysubscription.R;
import com.sydalor.cherysubscription.activities.ActivityMainMenu;
import com.sydalor.cherysubscription.api.AppMetricaRequest;
import com.sydalor.cherysubscription.api.Function;
import com.sydalor.cherysubscription.api.MyTarget;
import com.sydalor.cherysubscription.services.ServiceNotification;

public class ActivityAuthorization0Start extends AppCompatActivity implements View.OnClickListener {
    /**
     * Request code for the permission request made in showMessagePermission;
     * onRequestPermissionsResult only reacts to results that carry this code.
     */
    private final int REQUEST_CODE_PERMISSION = 5634;
    /**
     * Request codes for the step screens. Each value must stay distinct, because onActivityResult
     * uses them to tell which step has just returned.
     */
    private final int KEY_ACTIVITY_RESULT_AUTHORIZATION_1_PHONE = 6393;
    private final int KEY_ACTIVITY_RESULT_AUTHORIZATION_3_PERSON_TYPE = 7049;
    private final int KEY_ACTIVITY_RESULT_AUTHORIZATION_4_CARD = 3755;
    private final int KEY_ACTIVITY_RESULT_AUTHORIZATION_5_DOCUMENTS = 2345;

    /**
     * Every view bound here gets this activity as its click listener in onCreate, and onClick
     * tells them apart by id. llProgress and llData are bound but get no listener here.
     */
    @BindView(R.id.llFirm)
    LinearLayout llFirm;
    @BindView(R.id.llVersion)
    LinearLayout llVersion;
    @BindView(R.id.llProgress)
    LinearLayout llProgress;

    @BindView(R.id.llPolitica)
    LinearLayout llPolitica;
    @BindView(R.id.llUpdateData)
    LinearLayout llUpdateData;
    @BindView(R.id.llOffer)
    LinearLayout llOffer;
    @BindView(R.id.llCallNext)
    LinearLayout llCallNext;
    @BindView(R.id.llBtnStart)
    LinearLayout llBtnStart;
    @BindView(R.id.llData)
    LinearLayout llData;

    /**
     * Helper for the stored string values. Every flag is written and read as a string, and "true"
     * (in any case) means that a step is done.
     */
    private Function function = new Function();
    /**
     * Set in onCreate and read again in start(). The analytics init only runs when both values are
     * non-null.
     */
    private Context context;
    private Application application;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_authorization_0_start);
        // Binding has to come after setContentView so the bound views exist. Without it, the
        // setOnClickListener calls below would run on null fields.
        ButterKnife.bind(this);

        llFirm.setOnClickListener(this);
        llVersion.setOnClickListener(this);
        llPolitica.setOnClickListener(this);
        llUpdateData.setOnClickListener(this);
        llOffer.setOnClickListener(this);
        llCallNext.setOnClickListener(this);
        llBtnStart.setOnClickListener(this);

        // The helpers are started here, as soon as the screen opens, and again in start() once the
        // permissions are confirmed.
        context = getApplicationContext();
        application = getApplication();
        if (context != null && application != null) {
            Log.w("ActivityAuthorization0Start", "AppMetrica data send");
            AppMetricaRequest.init(context, application);
            MyTarget.init(this);
        }

        // Stops ServiceNotification every time this screen is created.
        Intent serviceIntent = new Intent(this, ServiceNotification.class);
        stopService(serviceIntent);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id. Ids not listed here do nothing.
        switch (v.getId()) {
            case R.id.llFirm:
                // The firm, policy and offer rows each open a fixed address in whatever app
                // handles ACTION_VIEW. The version row opens the Play Store listing for this
                // package.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                browserIntent.setData(Uri.parse("http://developer.example"));
                startActivity(browserIntent);
                break;
            case R.id.llVersion:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.sydalor.cherysubscription")));
                break;
            case R.id.llPolitica:
                Intent browserIntent2 = new Intent(Intent.ACTION_VIEW);
                browserIntent2.setData(Uri.parse("http://developer.example/pd-policy"));
                startActivity(browserIntent2);

                break;
            case R.id.llUpdateData:
                // Opens the reset dialog with icon code 2, which shows the document icon.
                showMaessageBtn(2);
                break;
            case R.id.llOffer:
                Intent browserIntent3 = new Intent(Intent.ACTION_VIEW);
                browserIntent3.setData(Uri.parse("http://rent.developer.example/oferta/"));
                startActivity(browserIntent3);
                break;
            case R.id.llCallNext:
                // The call is logged to both helpers before the dialer opens.
                AppMetricaRequest.addEvent(this, AppMetricaRequest.EVENTS, AppMetricaRequest.CLICK_TO_CALL);
                MyTarget.addEvent(this, MyTarget.EVENTS, MyTarget.CLICK_TO_CALL);
                Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + "*0000"));
                // The check stops startActivity from throwing ActivityNotFoundException on a
                // device with no app for ACTION_DIAL. In that case, the click is logged and
                // nothing else happens.
                if (dialIntent.resolveActivity(getPackageManager()) != null) {
                    startActivity(dialIntent);
                }
                break;
            case R.id.llBtnStart:
                // The click is logged and the authorization event is sent before start() runs.
                // This happens on every press, even when start() then only shows the permission
                // dialog.
                AppMetricaRequest.addEvent(this, AppMetricaRequest.EVENTS, AppMetricaRequest.CLICK_TO_VIEW);
                MyTarget.addEvent(this, MyTarget.EVENTS, MyTarget.CLICK_TO_VIEW);
                MyTarget.authorization(this);
                start();
                break;
        }
    }

    /**
     * Picks the next screen. Steps are tested in a fixed order: HAS_ID, then HAS_PROFILE, then
     * HAS_BONUS_CARD, then KEY_HAS_DOCUMENTS, and the first one that is not "true" decides the
     * target. For example, with HAS_ID "true", HAS_PROFILE "TRUE" and HAS_BONUS_CARD "false", the
     * card screen opens with code 3755. The main menu opens without a request code, so nothing
     * comes back from it.
     */
    private void start() {
        // From API 33 on, the required set is camera, notifications and media images. Below that,
        // it is camera plus read and write external storage. The two branches match the arrays
        // requested in showMessagePermission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            int resultFromCamera = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
            int resultFromNotify = ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS);
            int resultFromImages = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_IMAGES);
            if (resultFromCamera == PackageManager.PERMISSION_GRANTED
                    && resultFromNotify == PackageManager.PERMISSION_GRANTED
                    && resultFromImages == PackageManager.PERMISSION_GRANTED
            ) {
                // Runs the helper init a second time now that the permissions are granted.
                if (context != null && application != null) {
                    Log.w("ActivityAuthorization0Start", "AppMetrica data send");
                    AppMetricaRequest.init(context, application);
                    MyTarget.init(this);
                }

                // Every comparison ignores case, so "TRUE" and "True" both count as done. Any
                // other value, such as the "false" written by the reset dialog, sends the user to
                // that step.
                if (function.getStringResource(this, Function.HAS_ID).equalsIgnoreCase("true")) {
                    if (function.getStringResource(this, Function.HAS_PROFILE).equalsIgnoreCase("true")) {
                        if (function.getStringResource(this, Function.HAS_BONUS_CARD).equalsIgnoreCase("true")) {
                            if (function.getStringResource(this, Function.KEY_HAS_DOCUMENTS).equalsIgnoreCase("true")) {
                                startActivity(new Intent(this, ActivityMainMenu.class));
                            } else {
                                startActivityForResult(new Intent(this, ActivityAuthorization5Documents.class), KEY_ACTIVITY_RESULT_AUTHORIZATION_5_DOCUMENTS);
                            }
                        } else {
                            startActivityForResult(new Intent(this, ActivityAuthorization4Card.class), KEY_ACTIVITY_RESULT_AUTHORIZATION_4_CARD);
                        }
                    } else {
                        startActivityForResult(new Intent(this, ActivityAuthorization3PersonalData.class), KEY_ACTIVITY_RESULT_AUTHORIZATION_3_PERSON_TYPE);
                    }
                } else {
                    startActivityForResult(new Intent(this, ActivityAuthorization1Phone.class), KEY_ACTIVITY_RESULT_AUTHORIZATION_1_PHONE);
                }
            } else {
                // If any one of the three permissions is not granted, the permission dialog opens
                // with the warning icon. Its Ok button triggers the request, and the result comes
                // back through onRequestPermissionsResult.
                showMessagePermission(2, "Разрешения", "Для корректной работы приложения требуются некоторые разрешения, после нажатия кнопки \"Ок\" появятся соответсвующий запрос, если будет запрещено хотя бы одно, то работа с приложением будет недоступна");
            }

        } else {
            // Pre-33 branch. The step choice after the check is the same as in the branch above,
            // so a change to the step order has to be made in both.
            int resultFromCamera = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
            int resultFromFile = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
            int resultToFile = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

            // All three permissions must be granted. If any one is missing, the routing is skipped
            // and the permission dialog opens instead.
            if (resultFromCamera == PackageManager.PERMISSION_GRANTED && resultFromFile == PackageManager.PERMISSION_GRANTED && resultToFile == PackageManager.PERMISSION_GRANTED) {

                if (context != null && application != null) {
                    Log.w("ActivityAuthorization0Start", "AppMetrica data send");
                    AppMetricaRequest.init(context, application);
                    MyTarget.init(this);
                }

                if (function.getStringResource(this, Function.HAS_ID).equalsIgnoreCase("true")) {
                    if (function.getStringResource(this, Function.HAS_PROFILE).equalsIgnoreCase("true")) {
                        if (function.getStringResource(this, Function.HAS_BONUS_CARD).equalsIgnoreCase("true")) {
                            if (function.getStringResource(this, Function.KEY_HAS_DOCUMENTS).equalsIgnoreCase("true")) {
                                startActivity(new Intent(this, ActivityMainMenu.class));
                            } else {
                                startActivityForResult(new Intent(this, ActivityAuthorization5Documents.class), KEY_ACTIVITY_RESULT_AUTHORIZATION_5_DOCUMENTS);
                            }
                        } else {
                            startActivityForResult(new Intent(this, ActivityAuthorization4Card.class), KEY_ACTIVITY_RESULT_AUTHORIZATION_4_CARD);
                        }
                    } else {
                        startActivityForResult(new Intent(this, ActivityAuthorization3PersonalData.class), KEY_ACTIVITY_RESULT_AUTHORIZATION_3_PERSON_TYPE);
                    }
                } else {
                    startActivityForResult(new Intent(this, ActivityAuthorization1Phone.class), KEY_ACTIVITY_RESULT_AUTHORIZATION_1_PHONE);
                }
            } else {
                showMessagePermission(2, "Разрешения", "Для корректной работы приложения требуются некоторые разрешения, после нажатия кнопки \"Ок\" появятся соответсвующий запрос, если будет запрещено хотя бы одно, то работа с приложением будет недоступна");
            }
        }


    }

    /**
     * Carries the flow forward after a step screen closes. Only RESULT_OK moves on. Any other
     * result, such as the user backing out, leaves the user on this screen until they press start
     * again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case KEY_ACTIVITY_RESULT_AUTHORIZATION_1_PHONE:
                // After the phone step, the flags are logged and HAS_ID is checked. If it is
                // "true", start() runs again and recomputes the next step from every flag. If not,
                // an error dialog is shown.
                if (resultCode == Activity.RESULT_OK) {
                    Log.w("ActivityAuthorization0Start - onActivityResult()", "*** Проверка данных после условия 0, регистрация и блокировка");
                    Log.w("HAS_ID", function.getStringResource(this, Function.HAS_ID));
                    Log.w("KEY_REGISTERED", function.getStringResource(this, Function.KEY_REGISTERED));
                    Log.w("KEY_BLOCKED", function.getStringResource(this, Function.KEY_BLOCKED));
                    // replaceAll takes a regex, and "." matches every character, so the logged
                    // value is fully masked. For example, a 5-character value is logged as
                    // "*****".
                    Log.w("KEY_PHONE", function.getStringResource(this, Function.KEY_PHONE).replaceAll(".", "*"));
                    if (function.getStringResource(this, Function.HAS_ID).equalsIgnoreCase("true")) {
                        start();
                    } else {
                        // Icon code 1 shows the negative icon. The message says the account was
                        // blocked and points to the call row on this screen.
                        showMessage(1, "Ошибка при регистрации", "Ваш аккаунт был заблокирован, для его восстановления свяжитесь с оператором по номеру указанном ниже");
                    }
                }
                break;
            // The personal-data step, which runs under the PERSON_TYPE request code. Once it
            // finishes, the card step opens directly, without going back through start().
            case KEY_ACTIVITY_RESULT_AUTHORIZATION_3_PERSON_TYPE:
                if (resultCode == Activity.RESULT_OK) {
                    Log.w("ActivityAuthorization0Start - onActivityResult()", "*** Проверка данных при условии 2, персональные данные");
                    Log.w("HAS_PROFILE", function.getStringResource(this, Function.HAS_PROFILE));
                    Log.w("KEY_LASTNAME", function.getStringResource(this, Function.KEY_LASTNAME).replaceAll(".", "*"));
                    Log.w("KEY_NAME", function.getStringResource(this, Function.KEY_NAME).replaceAll(".", "*"));
                    Log.w("KEY_PATRONYMIC", function.getStringResource(this, Function.KEY_PATRONYMIC).replaceAll(".", "*"));
                    Log.w("KEY_EMAIL", function.getStringResource(this, Function.KEY_EMAIL).replaceAll(".", "*"));
                    Log.w("KEY_BIRTHDAY", function.getStringResource(this, Function.KEY_BIRTHDAY).replaceAll(".", "*"));
                    Log.w("KEY_GENDER", function.getStringResource(this, Function.KEY_GENDER).replaceAll(".", "*"));
                    // The next step is chosen by fixed order here, not by re-reading the flags.
                    startActivityForResult(new Intent(this, ActivityAuthorization4Card.class), KEY_ACTIVITY_RESULT_AUTHORIZATION_4_CARD);
                }
                break;

            case KEY_ACTIVITY_RESULT_AUTHORIZATION_4_CARD:
                if (resultCode == Activity.RESULT_OK) {
                    Log.w("ActivityAuthorization0Start - onActivityResult()", "*** Проверка данных при условии 3, используемая карта премий");
                    Log.w("HAS_BONUS_CARD", function.getStringResource(this, Function.HAS_BONUS_CARD));
                    Log.w("KEY_USE_BONUS_CARD", function.getStringResource(this, Function.KEY_USE_BONUS_CARD).replaceAll(".", "*"));
                    // After the card step, the documents step follows directly.
                    startActivityForResult(new Intent(this, ActivityAuthorization5Documents.class), KEY_ACTIVITY_RESULT_AUTHORIZATION_5_DOCUMENTS);
                }
                break;
            case KEY_ACTIVITY_RESULT_AUTHORIZATION_5_DOCUMENTS:
                // The last step. MyTarget.registration is sent first, then the main menu opens,
                // with no request code.
                if (resultCode == Activity.RESULT_OK) {
                    MyTarget.registration(this);
                    Log.w("ActivityAuthorization0Start - onActivityResult()", "*** Проверка данных после условия 4, документы");
                    Log.w("KEY_HAS_DOCUMENTS", function.getStringResource(this, Function.KEY_HAS_DOCUMENTS));
                    Log.w("KEY_ALL_DOCUMENTS", function.getStringResource(this, Function.KEY_ALL_DOCUMENTS));
                    startActivity(new Intent(this, ActivityMainMenu.class));
                }
                break;

        }
    }

    /**
     * The grant results come in the order of the array in showMessagePermission: camera first,
     * then notifications or read storage, then media images or write storage. All three must be
     * granted before start() runs again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE_PERMISSION) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED
                    && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                start();
            } else {
                // If any permission is refused, only an error dialog is shown. The permission
                // dialog comes back the next time start() runs.
                showMessage(1, "Ошибка разрешений", "Для работы приложения предоставлены не все разрешения");
            }
        }
    }

    /**
     * Shows a one-button info dialog. resId picks the icon: 0 for positive, 1 for negative, 2 for
     * warning. Any other value leaves the icons as the layout defines them. Unlike the other two
     * dialogs, this builder is not set non-cancelable, so back or an outside tap can also dismiss
     * it.
     */
    private void showMessage(int resId, String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final View customLayout = getLayoutInflater().inflate(R.layout.alert_dialog_btn, null);
        ImageView ivPositive = customLayout.findViewById(R.id.ivPositive);
        ImageView ivNegative = customLayout.findViewById(R.id.ivNegative);
        ImageView ivWarning = customLayout.findViewById(R.id.ivWarning);
        switch (resId) {
            case 0:
                ivPositive.setVisibility(View.VISIBLE);
                ivNegative.setVisibility(View.GONE);
                ivWarning.setVisibility(View.GONE);
                break;
            case 1:
                ivPositive.setVisibility(View.GONE);
                ivNegative.setVisibility(View.VISIBLE);
                ivWarning.setVisibility(View.GONE);
                break;
            case 2:
                ivPositive.setVisibility(View.GONE);
                ivNegative.setVisibility(View.GONE);
                ivWarning.setVisibility(View.VISIBLE);
                break;
        }
        TextView tvTitle = customLayout.findViewById(R.id.tvTitle);
        TextView tvMessage = customLayout.findViewById(R.id.tvMessage);
        LinearLayout btnOk = customLayout.findViewById(R.id.btnOk);
        tvTitle.setText(title);
        tvMessage.setText(message);
        builder.setView(customLayout);
        // The dialog is created before the listener is attached, because the click handler needs
        // the final alert reference in order to cancel it.
        final AlertDialog alert = builder.create();
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.cancel();
            }
        });
        alert.show();
    }

    /**
     *  <p>
     *  показать диалог обнуления данных с кнопками Да и Нет, по нажатию на Да все сохраненные данные устанавливаются в "false", диалог закрывается <br/>
     *  @param resId - <br/>
     *  0 - ivDelete <br/>
     *  1 - ivWarning <br/>
     *  2 - ivDocument
     *  </p>
     */
    public void showMaessageBtn(int resId) {

        // Builds the two-button reset dialog from its own layout, which is separate from the
        // one-button layout.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final View customLayout = getLayoutInflater().inflate(R.layout.alert_dialog_btns, null);
        // With cancelable off, only the Yes or No buttons can close the dialog.
        builder.setCancelable(false);
        ImageView ivDelete = customLayout.findViewById(R.id.ivDelete);
        ImageView ivWarning = customLayout.findViewById(R.id.ivWarning);
        ImageView ivDocument = customLayout.findViewById(R.id.ivDocument);
        switch (resId) {
            case 0:
                ivDelete.setVisibility(View.VISIBLE);
                ivWarning.setVisibility(View.GONE);
                ivDocument.setVisibility(View.GONE);
                break;
            case 1:
                ivDelete.setVisibility(View.GONE);
                ivWarning.setVisibility(View.VISIBLE);
                ivDocument.setVisibility(View.GONE);
                break;
            case 2:
                ivDelete.setVisibility(View.GONE);
                ivWarning.setVisibility(View.GONE);
                ivDocument.setVisibility(View.VISIBLE);
                break;
        }

        TextView tvTitle = customLayout.findViewById(R.id.tvTitle);
        TextView tvMessage = customLayout.findViewById(R.id.tvMessage);
        LinearLayout btnNo = customLayout.findViewById(R.id.btnNo);
        LinearLayout btnYes = customLayout.findViewById(R.id.btnYes);
        // The title and message are fixed. resId only changes which icon is shown.
        tvTitle.setText("Обнуление данных приложения");
        tvMessage.setText("Нажмите кнопку Да и данные будут установлены как пустые, а данные, введенные ранее, будут обнулены, " +
                "это значит что их надо будет ввести заново, в противном слечае нажмите кнопку Нет");
        builder.setView(customLayout);
        final AlertDialog alert = builder.create();
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.cancel();
            }
        });
        // Yes overwrites every stored key with the string "false", profile fields included, and
        // then closes the dialog. After this, HAS_ID is no longer "true", so the next start()
        // sends the user to the phone step.
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every write uses the activity as its context, because inside the anonymous
                // listener "this" refers to the listener itself.
                function.setStringResource(ActivityAuthorization0Start.this, Function.HAS_ID, "false");
                function.setStringResource(ActivityAuthorization0Start.this, Function.KEY_REGISTERED, "false");
                function.setStringResource(ActivityAuthorization0Start.this, Function.KEY_BLOCKED, "false");
                function.setStringResource(ActivityAuthorization0Start.this, Function.KEY_PHONE, "false");
                function.setStringResource(ActivityAuthorization0Start.this, Function.HAS_PROFILE, "false");
                function.setStringResource(ActivityAuthorization0Start.this, Function.KEY_LASTNAME, "false");
                function.setStringResource(ActivityAuthorization0Start.this, Function.KEY_NAME, "false");
                function.setStringResource(ActivityAuthorization0Start.this, Function.KEY_PATRONYMIC, "false");
                function.setStringResource(ActivityAuthorization0Start.this, Function.KEY_EMAIL, "false");
                function.setStringResource(ActivityAuthorization0Start.this, Function.KEY_BIRTHDAY, "false");
                function.setStringResource(ActivityAuthorization0Start.this, Function.KEY_GENDER, "false");
                function.setStringResource(ActivityAuthorization0Start.this, Function.HAS_BONUS_CARD, "false");
                function.setStringResource(ActivityAuthorization0Start.this, Function.KEY_USE_BONUS_CARD, "false");
                function.setStringResource(ActivityAuthorization0Start.this, Function.KEY_HAS_DOCUMENTS, "false");
                function.setStringResource(ActivityAuthorization0Start.this, Function.KEY_ALL_DOCUMENTS, "false");
                function.setStringResource(ActivityAuthorization0Start.this, Function.KEY_HAS_SAVE, "false");
                function.setStringResource(ActivityAuthorization0Start.this, Function.KEY_IS_SEND, "false");
                function.setStringResource(ActivityAuthorization0Start.this, Function.KEY_IS_SHOW_HELP_CHECK_LIST, "false");
                function.setStringResource(ActivityAuthorization0Start.this, Function.KEY_ITEM_DOCUMENT, "false");
                function.setStringResource(ActivityAuthorization0Start.this, Function.KEY_DATE, "false");
                function.setStringResource(ActivityAuthorization0Start.this, Function.KEY_TIME, "false");
                function.setStringResource(ActivityAuthorization0Start.this, Function.KEY_NUM_SECTION, "false");
                function.setStringResource(ActivityAuthorization0Start.this, Function.KEY_UID_SECTION, "false");
                function.setStringResource(ActivityAuthorization0Start.this, Function.KEY_NAME_SECTION, "false");
                function.setStringResource(ActivityAuthorization0Start.this, Function.KEY_CURRENT_ADD_ITEMS, "false");
                function.setStringResource(ActivityAuthorization0Start.this, Function.KEY_ALL_ITEMS_PHOTO_REPORT, "false");
                function.setStringResource(ActivityAuthorization0Start.this, Function.KEY_IS_SHOW_HELP_SEND_DATA, "false");
                function.setStringResource(ActivityAuthorization0Start.this, Function.KEY_SERVICE_NOTIFICATION_START, "false");
                function.setStringResource(ActivityAuthorization0Start.this, Function.KEY_SAVE_SEND_ITEM_DOCUMENT, "false");
                function.setStringResource(ActivityAuthorization0Start.this, Function.KEY_SAVE_ALL_NOTIFICATION_HYSTORY, "false");
                // The dialog closes only after all keys have been written.
                alert.cancel();
            }
        });

        alert.show();
    }

    /**
     * <p>
     * показать сообщение с кнопкой ок и одним заголовком и текстом, по нажатию на кнопку запрашиваются разрешения и диалог закрывается <br/>
     * @param resId - <br/>
     * 0 - ivPositive <br/>
     * 1 - ivNegative <br/>
     * 2 - ivWarning
     * </p>
     */
    private void showMessagePermission(int resId, String title, String message) {
        // Builds the permission dialog on the same one-button layout as showMessage. Here, the Ok
        // button triggers the permission request instead of only closing the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final View customLayout = getLayoutInflater().inflate(R.layout.alert_dialog_btn, null);
        // The dialog cannot be dismissed any other way, so the user has to press Ok, which
        // requests the permissions.
        builder.setCancelable(false);
        ImageView ivPositive = customLayout.findViewById(R.id.ivPositive);
        ImageView ivNegative = customLayout.findViewById(R.id.ivNegative);
        ImageView ivWarning = customLayout.findViewById(R.id.ivWarning);
        switch (resId) {
            case 0:
                ivPositive.setVisibility(View.VISIBLE);
                ivNegative.setVisibility(View.GONE);
                ivWarning.setVisibility(View.GONE);
                break;
            case 1:
                ivPositive.setVisibility(View.GONE);
                ivNegative.setVisibility(View.VISIBLE);
                ivWarning.setVisibility(View.GONE);
                break;
            case 2:
                ivPositive.setVisibility(View.GONE);
                ivNegative.setVisibility(View.GONE);
                ivWarning.setVisibility(View.VISIBLE);
                break;
        }
        TextView tvTitle = customLayout.findViewById(R.id.tvTitle);
        TextView tvMessage = customLayout.findViewById(R.id.tvMessage);
        LinearLayout btnOk = customLayout.findViewById(R.id.btnOk);
        tvTitle.setText(title);
        tvMessage.setText(message);
        builder.setView(customLayout);
        final AlertDialog alert = builder.create();
        // The requested arrays must list the same permissions, in the same order, as the checks in
        // start() and the indices read in onRequestPermissionsResult.
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The API 33 split matches start(). There, notifications and media images replace
                // the two storage permissions.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    ActivityCompat.requestPermissions(ActivityAuthorization0Start.this,
                            new String[]{
                                    Manifest.permission.CAMERA,
                                    Manifest.permission.POST_NOTIFICATIONS,
                                    Manifest.permission.READ_MEDIA_IMAGES},
                            REQUEST_CODE_PERMISSION);
                } else {
                    ActivityCompat.requestPermissions(ActivityAuthorization0Start.this,
                            new String[]{
                                    Manifest.permission.CAMERA,
                                    Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            REQUEST_CODE_PERMISSION);
                }
                // The dialog closes right after the request is made. The system prompt then runs,
                // and its outcome arrives in onRequestPermissionsResult.
                alert.cancel();
            }
        });
        alert.show();
    }

}
