/*
 * Collects the phone number for registration, sends it in the background and opens the code-entry
 * step with the code that the server returns. The send button validates the input and calls
 * sendRequest, which checks connectivity, swaps the form for the progress panel and posts from a
 * worker thread. parseRequestData then runs on the main thread, restores the form and starts the
 * code step for a result. The visibility of the progress panel serves as the in-flight flag that
 * onBackPressed checks. A RESULT_OK from the code step is passed up before this screen closes.
 */
package com.sydalor.cherysubscription.authorization;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sydalor.cherysubscription.R;
import com.sydalor.cherysubscription.api.Function;
import com.sydalor.cherysubscription.api.Param;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Шаг регистрации: ввод телефона (10 цифр после +7), сервер отправляет СМС с кодом и возвращает
 * его, затем открывается шаг ввода кода. RESULT_OK возвращается, когда его вернул шаг кода.
 */
public class ActivityAuthorization1Phone extends AppCompatActivity {
    /**
     * Request code under which the code step is started; onActivityResult reacts only to results
     * that carry it.
     */
    private final int KEY_ACTIVITY_RESULT_AUTHORIZATION_2_CODE = 4721;

    @BindView(R.id.llProgress) LinearLayout llProgress; // подложка с индикацией прогресса

    @BindView(R.id.llData) LinearLayout llData; // данные страницы

    @BindView(R.id.etPhone) EditText etPhone;
    @BindView(R.id.llBtnSendPhone) LinearLayout llBtnSendPhone;

    // класс с общими функциями
    private Function function = new Function();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authorization_1_phone);

        // инициализация тулбара с кнопкой возврата
        if (getSupportActionBar() != null) {
            getSupportActionBar().setElevation(0);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // Binding must come after setContentView, because the views are looked up in the inflated
        // layout. It must also come before the listener setup below, which uses llBtnSendPhone.
        ButterKnife.bind(this);

        // нажатие кнопки получить код
        llBtnSendPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = etPhone.getText().toString();
                // Exactly ten digits and nothing else: 9991234567 passes, while +79991234567 or
                // 89991234567 fails, so the country prefix must not be typed.
                if (phone.matches("[0-9]{10}")) {
                    sendRequest(phone);
                } else {
                    showMessage(1, "Ошибка ввода данных", "Укажите 10 цифр номера телефона после +7");
                }
            }
        });
    }

    // отправка запроса на получение кода подтверждения
    private void sendRequest(final String phone) {
        // When offline, CheckInternet has already shown the warning and nothing else changes on
        // screen.
        if (CheckInternet()) {
            // While the progress panel is shown, back navigation is blocked until parseRequestData
            // hides it again.
            llProgress.setVisibility(View.VISIBLE);
            llData.setVisibility(View.GONE);

            // The network call runs off the main thread and only its answer is handed back to the
            // UI.
            Thread threadBackground = new Thread(new Runnable() {
                @Override
                public void run() {
                    String titleRequest = "Отправка кода подтверждения"; // заголовок запроса

                    ArrayList<Param> data = new ArrayList<>();
                    data.add(new Param("send_code_app_user", ""));
                    // The server receives the number with the prefix, e.g. +79991234567, while the
                    // next step gets the bare ten digits.
                    data.add(new Param("phone", "+7" + phone));

                    String answerRequest = function.postRequest("https://app.subscription-host.example/api.php", data);

                    // parseRequestData touches views, so it is posted to the main thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            parseRequestData(titleRequest, answerRequest, phone);
                        }
                    });
                }
            });
            threadBackground.start();
        }
    }

    // разбор ответа сервера: код подтверждения передается на шаг ввода кода
    private void parseRequestData(String title, String answer, String phone) {
        Log.w("ActivityAuthorization1Phone - parseRequestData(), " + title, answer);
        llProgress.setVisibility(View.GONE);
        llData.setVisibility(View.VISIBLE);
        try {
            // An answer that is not a JSON object or has no "code" string throws here and ends in
            // the error dialog below; by then the form is already visible again.
            String activationCode = new JSONObject(answer).getString("code");
            Intent intent = new Intent(this, ActivityAuthorization2Code.class);
            intent.putExtra("activationCode", activationCode);
            intent.putExtra("phone", phone);
            // The code step receives the expected code and the ten-digit phone, and its outcome
            // arrives in onActivityResult.
            startActivityForResult(intent, KEY_ACTIVITY_RESULT_AUTHORIZATION_2_CODE);
        } catch (Exception e) {
            e.printStackTrace();
            showMessage(1, "Ошибка работы с сервером", "Проблемы при выполнении запроса");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other outcome, such as the code step being cancelled, leaves this screen open for
        // another attempt.
        if (requestCode == KEY_ACTIVITY_RESULT_AUTHORIZATION_2_CODE && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    // уведомления и предупреждения
    private void showMessage(int type, String title, String answer) {
        final AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        // The custom layout supplies the icons, the texts and its own OK button in place of the
        // builder's buttons.
        View view = getLayoutInflater().inflate(R.layout.alert_dialog_btn, null);

        ImageView ivPositive = view.findViewById(R.id.ivPositive); // значок результат ОК
        ImageView ivNegative = view.findViewById(R.id.ivNegative); // значок результат НЕ ОК
        ImageView ivWarning = view.findViewById(R.id.ivWarning); // значок внимание

        // Type 0 shows the success icon, 1 the error icon and 2 the warning icon; any other value
        // leaves the icons as the layout sets them.
        switch (type) {
            case 0 :
                ivPositive.setVisibility(View.VISIBLE);
                ivNegative.setVisibility(View.GONE);
                ivWarning.setVisibility(View.GONE);
                break;
            case 1 :
                ivPositive.setVisibility(View.GONE);
                ivNegative.setVisibility(View.VISIBLE);
                ivWarning.setVisibility(View.GONE);
                break;
            case 2 :
                ivPositive.setVisibility(View.GONE);
                ivNegative.setVisibility(View.GONE);
                ivWarning.setVisibility(View.VISIBLE);
                break;
        }

        TextView tvTitle = view.findViewById(R.id.tvTitle);
        tvTitle.setText(title);
        TextView tvMessage = view.findViewById(R.id.tvMessage);
        tvMessage.setText(answer);

        LinearLayout btnOk = view.findViewById(R.id.btnOk);
        dialog.setView(view);
        final AlertDialog alert = dialog.create();
        // The listener needs the created dialog in order to close it, so it is attached after
        // create().
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.cancel();
            }
        });
        alert.show();
    }

    // проверка наличия интернета
    private boolean CheckInternet() {
        // Returns false only after warning the user, so callers just check the result.
        if (function.isOnline(this)) {
            return true;
        } else {
            showMessage(2, "Отсутствует подключение к интернету", "Восстановите соединение и повторите действие еще раз");
            return false;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Routing the toolbar arrow through onBackPressed applies the same guard while a
            // request runs.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // пока выполняется запрос - активити не закрывается
        if (llProgress.getVisibility() != View.VISIBLE) {
            // Reached only when no request is in flight; the caller sees this step as cancelled.
            setResult(RESULT_CANCELED);
            finish();
        } else {
            // While a request runs, the screen stays open so that the answer still has views to
            // update.
            Toast.makeText(this, "Подождите, выполняется запрос", Toast.LENGTH_SHORT).show();
        }
    }
}
