/*
 * Collects and saves the user's personal data (surname, name, patronymic, email, birthday, gender)
 * as one step of authorization, returning RESULT_OK once the server accepts it. onCreate reads the
 * stored KEY_REGISTERED flag: "0" shows an empty form, "1" first imports existing data through
 * sendRequest(0). The Next button validates the form and calls sendRequest(1) to export it.
 * sendRequest posts on a background thread and hands the raw answer back to parseRequestData on
 * the UI thread. While llProgress is visible, back navigation is refused, so a request cannot be
 * abandoned halfway.
 */
package com.sydalor.cherysubscription.authorization;

import android.app.AlertDialog;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sydalor.cherysubscription.R;
import com.sydalor.cherysubscription.api.Function;
import com.sydalor.cherysubscription.api.Param;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Hosts the form and the two server exchanges, and is its own click listener so that onClick can
 * dispatch the Next button by view id.
 */
public class ActivityAuthorization3PersonalData extends AppCompatActivity implements View.OnClickListener {

    // Views
    @BindView(R.id.llProgress) LinearLayout llProgress;
    @BindView(R.id.llData) LinearLayout llData;
    @BindView(R.id.tvMessage) TextView tvMessage;
    @BindView(R.id.etLastname) EditText etLastname;
    @BindView(R.id.etName) EditText etName;
    @BindView(R.id.etPatronymic) EditText etPatronymic;
    @BindView(R.id.etEmail) EditText etEmail;
    @BindView(R.id.llAllEt) LinearLayout llAllEt;
    @BindView(R.id.etBirthday) EditText etBirthday;
    @BindView(R.id.rbMan) RadioButton rbMan;
    @BindView(R.id.rbWomen) RadioButton rbWomen;
    @BindView(R.id.radioGroup) RadioGroup radioGroup;
    @BindView(R.id.llBtnNext) LinearLayout llBtnNext;

    /**
     * Helper used for stored string values, the connectivity check and the HTTP POST; one instance
     * serves the whole activity.
     */
    private Function function = new Function();
    /**
     * Holds "male" or "female" once a radio button is checked; an empty string means no gender was
     * chosen, and onClick then rejects the form.
     */
    private String manOrWomen = "";
    // Флаги автоматической вставки точек в дату рождения (после дня и после месяца)
    private boolean isAddDotAfterDay = true;
    private boolean isAddDotAfterMonth = true;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authorization_3_personal_data);
        getSupportActionBar().setElevation(0);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        ButterKnife.bind(this);
        // The form stays hidden until it is known whether it starts empty or must first be filled
        // by the import; any KEY_REGISTERED value other than "0" or "1" leaves it hidden with no
        // request.
        llData.setVisibility(View.GONE);

        String registered = function.getStringResource(ActivityAuthorization3PersonalData.this,
                Function.KEY_REGISTERED);
        if (registered.equalsIgnoreCase("0")) {
            tvMessage.setText("Вы регистрируетесь впервые, поэтому заполните данные о себе прежде" +
                    " чем продолжить");
            llData.setVisibility(View.VISIBLE);
        } else if (registered.equalsIgnoreCase("1")) {
            tvMessage.setText("Вы уже регистрировались ранее в этом приложении или \"Запись на сервис\", или \"Аренда\", поэтому проверьте данные о" +
                    " себе и измените их если в этом есть необходимость прежде чем продолжить");
            // The form becomes visible only after a successful import in parseRequestData.
            sendRequest(0);
        }

        // LocaleList and setImeHintLocales exist from API 24 (N), so older devices skip the
        // keyboard language hint.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            etEmail.setImeHintLocales(new LocaleList(new Locale("en","USA")));
        }

        // Checking a radio button in code, as the import does, also fires this listener, so an
        // imported gender fills manOrWomen as well.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rbMan:
                        manOrWomen = "male";
                        break;
                    case R.id.rbWomen:
                        manOrWomen = "female";
                        break;
                }
            }
        });
        llBtnNext.setOnClickListener(ActivityAuthorization3PersonalData.this);

        // Calling setText inside afterTextChanged fires this watcher again; clearing each flag
        // before its own setText is what stops that re-entry from inserting the dot again and
        // looping.
        etBirthday.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override public void afterTextChanged(Editable s) {
                String txt = s.toString();
                // Example: typing "1" then "2" gives "12", the day flag is set, so the text
                // becomes "12." and the nested call does nothing because the flag is now false.
                if (txt.length() >= 2) {
                    if (isAddDotAfterDay) {
                        isAddDotAfterDay = false;
                        String newStr = "";
                        for (int i = 0; i < txt.length(); i++) {
                            newStr = newStr + txt.charAt(i);
                            // Copies every character and appends a dot after index 1, i.e. after
                            // the two day digits; any characters already past that point keep
                            // their order after the dot.
                            if (i == 1) {
                                newStr = newStr + ".";
                            }
                        }
                        etBirthday.setText(newStr);
                        // setText moves the cursor to the start, so it is put back at the end for
                        // further typing.
                        etBirthday.setSelection(etBirthday.getText().toString().length());
                    } else {
                        // Reaching exactly 2 characters with the flag off happens after deleting
                        // the dot from "12.", which re-arms insertion; the next typed digit then
                        // gets a dot before it.
                        if (txt.length() == 2) {
                            isAddDotAfterDay = true;
                        }
                    }
                }
                // txt is still the text this call started with, not the text after a dot inserted
                // above; the nested call from that setText already handled the month step with the
                // longer text.
                if (txt.length() >= 5) {
                    if (isAddDotAfterMonth) {
                        isAddDotAfterMonth = false;
                        String newStr = "";
                        for (int i = 0; i < txt.length(); i++) {
                            newStr = newStr + txt.charAt(i);
                            // Index 4 is the last month digit in "dd.MM", so "12.05" becomes
                            // "12.05.".
                            if (i == 4) {
                                newStr = newStr + ".";
                            }
                        }
                        etBirthday.setText(newStr);
                        etBirthday.setSelection(etBirthday.getText().toString().length());
                    } else {
                        if (txt.length() == 5) {
                            isAddDotAfterMonth = true;
                        }
                    }
                }
            }
        });
    }

    /**
     * requestType 0 imports the stored profile by phone number, 1 exports the form; nothing is
     * sent when there is no connection, and CheckInternet has already shown a dialog.
     */
    private void sendRequest(final int requestType) {
        if (CheckInternet()) {
            // Showing the progress view also makes onBackPressed refuse to close the activity
            // until parseRequestData hides it again.
            llProgress.setVisibility(View.VISIBLE);
            llData.setVisibility(View.GONE);
            // The POST blocks, so it runs off the UI thread; widgets are touched again only
            // through runOnUiThread.
            new Thread(new Runnable() {
                @Override public void run() {
                    ArrayList<Param> params = new ArrayList<>();
                    String urlPath = "https://app.service.example/api.php";
                    String logString = "";
                    switch (requestType) {
                        case 0:     // ИМПОРТ персональных данных
                            // The stored phone number is kept without the country code, so "+7" is
                            // prefixed here and in the export.
                            params.add(new Param("import_appuserdata_profile", ""));
                            // Номер телефона
                            params.add(new Param("phone_number", "+7" + function.getStringResource(ActivityAuthorization3PersonalData.this,
                                    Function.KEY_PHONE)));
                            logString = "Импорт (загрузка) данных пользователя";
                            break;
                        case 1:     // ЭКСПОРТ персональных данных
                            params.add(new Param("export_appuserdata_profile", ""));
                            params.add(new Param("TypeRequest", "0"));
                            params.add(new Param("PhoneNumber", "+7" + function.getStringResource(ActivityAuthorization3PersonalData.this,
                                    Function.KEY_PHONE)));
                            params.add(new Param("Name", etName.getText().toString()));
                            params.add(new Param("LastName", etLastname.getText().toString()));
                            params.add(new Param("MiddleName", etPatronymic.getText().toString()));
                            // onClick checks isDateValid before calling this, so the text is
                            // expected as "dd.MM.yyyy"; "12.05.1990" splits on the literal dot and
                            // becomes "1990-05-12".
                            String[] dataBirthday = etBirthday.getText().toString().split("\\.");
                            String birthday = dataBirthday[2] + "-" + dataBirthday[1] + "-"
                                    + dataBirthday[0];
                            params.add(new Param("Birthday", birthday));
                            params.add(new Param("Gender", manOrWomen));
                            params.add(new Param("Email", etEmail.getText().toString()));
                            params.add(new Param("Blocked", function.getStringResource(ActivityAuthorization3PersonalData.this,
                                    Function.KEY_BLOCKED)));
                            logString = "Експорт (отправление) данных пользователя";
                            break;
                        default:
                            urlPath = "";
                            break;
                    }
                    // The answer is passed on unchanged; parseRequestData treats the exact text
                    // "Ошибка при выполнении пост запроса" as a failed request and anything else
                    // as JSON.
                    final String answerRequest = function.postRequest(urlPath, params);
                    final String finalLogString = logString;
                    runOnUiThread(new Runnable() {
                        @Override public void run() {
                            parseRequestData(requestType, finalLogString, answerRequest);
                        }
                    });
                }
            }).start();
        }
    }

    private void parseRequestData(int requestType, String logString, String answer) {
        // Before logging, every quoted string value is masked, so "Name":"Ivan" is written as
        // "Name":"*" and personal data stays out of the log.
        Log.w("ActivityAuthorization3PersonalData - parseRequestData(), " + logString, answer.replaceAll(":\"[^\"]*\"", ":\"*\""));
        switch (requestType) {
            case 0:     // ИМПОРТ персональных данных
                if (answer.equals("Ошибка при выполнении пост запроса")) {
                    llProgress.setVisibility(View.GONE);
                    showMessage(1, "Ошибка работы с сервером", "Проблемы при выполнении запроса");
                } else {
                    try {
                        final JSONObject jObj = new JSONObject(answer);
                        // PhoneNumber and Blocked are read only so that a missing key throws and
                        // the answer is treated as a failed import.
                        jObj.getString("PhoneNumber");
                        String name = jObj.getString("Name");
                        String patronymic = jObj.getString("MiddleName");
                        String lastname = jObj.getString("LastName");
                        String date = jObj.getString("Birthday");
                        String gender = jObj.getString("Gender");
                        String email = jObj.getString("Email");
                        jObj.getString("Blocked");
                        etLastname.setText(lastname);
                        etName.setText(name);
                        etPatronymic.setText(patronymic);
                        etEmail.setText(email);
                        // The server date "1990-05-12" becomes "12051990"; the birthday watcher
                        // then inserts both dots, giving "12.05.1990" in the field.
                        String[] arrDate = date.split("-");
                        date = arrDate[2] + arrDate[1] + arrDate[0];
                        etBirthday.setText(date);
                        if (gender.equalsIgnoreCase("male")) {
                            rbMan.setChecked(true);
                        } else if (gender.equalsIgnoreCase("female")) {
                            rbWomen.setChecked(true);
                        }

                        llProgress.setVisibility(View.GONE);
                        llData.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                        llProgress.setVisibility(View.GONE);
                        showMessage(1, "Ошибка работы с сервером", "Проблемы при загрузке " +
                                "персональных данных");
                    }
                }
                break;
            case 1:     // ЭКСПОРТ персональных данных
                if (answer.equals("Ошибка при выполнении пост запроса")) {
                    llProgress.setVisibility(View.GONE);
                    llData.setVisibility(View.VISIBLE);
                    showMessage(1, "Ошибка работы с сервером", "Проблемы при выполнении запроса");
                } else {
                    try {
                        // The export answer uses snake_case keys, unlike the import; every key
                        // must be present or nothing is saved and the form is shown again.
                        final JSONObject jObj = new JSONObject(answer);
                        String phone = jObj.getString("phone_number");
                        String name = jObj.getString("name");
                        String patronymic = jObj.getString("middle_name");
                        String lastname = jObj.getString("last_name");
                        String birthday = jObj.getString("birthday");
                        String gender = jObj.getString("gender");
                        String email = jObj.getString("email");
                        String blocked = jObj.getString("blocked");

                        // Values are saved as the server returned them, not as typed, and
                        // HAS_PROFILE marks that the profile step is done.
                        function.setStringResource(ActivityAuthorization3PersonalData.this,
                                Function.HAS_PROFILE, "true");
                        function.setStringResource(ActivityAuthorization3PersonalData.this,
                                Function.KEY_PHONE, phone);
                        function.setStringResource(ActivityAuthorization3PersonalData.this,
                                Function.KEY_LASTNAME, lastname);
                        function.setStringResource(ActivityAuthorization3PersonalData.this,
                                Function.KEY_NAME, name);
                        function.setStringResource(ActivityAuthorization3PersonalData.this,
                                Function.KEY_PATRONYMIC, patronymic);
                        function.setStringResource(ActivityAuthorization3PersonalData.this,
                                Function.KEY_EMAIL, email);
                        function.setStringResource(ActivityAuthorization3PersonalData.this,
                                Function.KEY_BIRTHDAY, birthday);
                        function.setStringResource(ActivityAuthorization3PersonalData.this,
                                Function.KEY_GENDER, gender);
                        function.setStringResource(ActivityAuthorization3PersonalData.this,
                                Function.KEY_BLOCKED, blocked);

                        // RESULT_OK tells the caller the profile was accepted; backing out instead
                        // yields RESULT_CANCELED.
                        setResult(RESULT_OK);
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                        llProgress.setVisibility(View.GONE);
                        llData.setVisibility(View.VISIBLE);
                        showMessage(1, "Ошибка работы с сервером", "Проблемы при отправлении " +
                                "персональных данных");
                    }
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llBtnNext:
                // Every text field must be non-empty and a gender chosen before the date itself is
                // checked.
                if (etLastname.getText().length() > 0 &&
                        etName.getText().length() > 0 &&
                        etPatronymic.getText().length() > 0 &&
                        etEmail.getText().length() > 0 &&
                        etBirthday.getText().length() > 0 &&
                        manOrWomen.length() > 0) {
                    if (isDateValid(etBirthday.getText().toString())) {
                        sendRequest(1);
                    } else {
                        showMessage(1, "Ошибка ввода даты рождения", "Некорректно указана " +
                                "дата рождения");
                        // Focus moves to the birthday field so the user can correct it right after
                        // closing the dialog.
                        llAllEt.requestChildFocus(etBirthday, etBirthday);
                        etBirthday.requestFocus();
                    }
                } else {
                    showMessage(1, "Ошибка ввода данных", "Указаны не все данные");
                }
                break;
        }
    }

    /**
     * type picks the icon: 0 positive, 1 negative, 2 warning; any other value leaves the icons as
     * the layout defines them.
     */
    private void showMessage(int type, String title, String message) {
        final AlertDialog.Builder alert = new AlertDialog.Builder(this);
        LayoutInflater layoutInflater = getLayoutInflater();
        final View viewInflate = layoutInflater.inflate(R.layout.alert_dialog_btn, null);
        ImageView ivPositive = viewInflate.findViewById(R.id.ivPositive);
        ImageView ivNegative = viewInflate.findViewById(R.id.ivNegative);
        ImageView ivWarning = viewInflate.findViewById(R.id.ivWarning);
        switch (type) {
            case 0: // Позитив
                ivPositive.setVisibility(View.VISIBLE);
                ivNegative.setVisibility(View.GONE);
                ivWarning.setVisibility(View.GONE);
                break;
            case 1: // Негатив
                ivPositive.setVisibility(View.GONE);
                ivNegative.setVisibility(View.VISIBLE);
                ivWarning.setVisibility(View.GONE);
                break;
            case 2: // Предупреждение/Info
                ivPositive.setVisibility(View.GONE);
                ivNegative.setVisibility(View.GONE);
                ivWarning.setVisibility(View.VISIBLE);
                break;
        }
        TextView tvTitle = viewInflate.findViewById(R.id.tvTitle);
        tvTitle.setText(title);
        TextView tvMessage = viewInflate.findViewById(R.id.tvMessage);
        tvMessage.setText(message);
        LinearLayout btnDown = viewInflate.findViewById(R.id.btnOk);
        alert.setView(viewInflate);
        final AlertDialog alertDialog = alert.create();
        // The layout's own OK button closes the dialog, since no builder buttons are set.
        btnDown.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                alertDialog.cancel();
            }
        });
        alertDialog.show();
    }

    /**
     * With lenient parsing off, impossible dates are rejected: "31.02.2000" returns false while
     * "12.05.1990" returns true; any parse failure maps to false.
     */
    public static boolean isDateValid(String date){
        SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy");
        df.setLenient(false);
        try {
            df.parse(date);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns the connectivity result and, when offline, shows the warning dialog itself, so
     * callers only need to stop.
     */
    private boolean CheckInternet() {
        boolean isOnline;
        isOnline = function.isOnline(ActivityAuthorization3PersonalData.this);
        if (!isOnline) {
            showMessage(2, "Отсутствует подключение к интернету",
                    "Восстановите соединение и повторите действие еще раз");
        }
        return isOnline;
    }

    /**
     * The toolbar's Up arrow goes through onBackPressed so it follows the same in-progress check.
     */
    @Override public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Closing is allowed only when no request is running; otherwise a toast asks the user to wait
     * and the activity stays open.
     */
    @Override public void onBackPressed() {
        if (llProgress.getVisibility() != View.VISIBLE) {
            setResult(RESULT_CANCELED);
            finish();
        } else {
            Toast.makeText(this, "Подождите, выполняется запрос", Toast.LENGTH_SHORT).show();
        }
    }
}
