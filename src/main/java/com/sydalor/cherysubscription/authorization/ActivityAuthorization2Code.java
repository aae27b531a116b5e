package com.sydalor.cherysubscription.authorization;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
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

public class ActivityAuthorization2Code extends AppCompatActivity {
    @BindView(R.id.llProgress) LinearLayout llProgress; // подложка с индикацией прогресса

    @BindView(R.id.llData) LinearLayout llData; // данные страницы

    @BindView(R.id.etCode) EditText etCode;
    @BindView(R.id.llBtnAcceptCode) LinearLayout llBtnAcceptCode;

    // класс с общими функциями
    private Function function = new Function();

    // переданные значения
    private String activationCode = ""; // код подтверждения
    private String phone = ""; // телефон

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authorization_2_code);

        // инициализация тулбара с кнопкой возврата
        getSupportActionBar().setElevation(0);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        ButterKnife.bind(this);

        // чтение переданных значений
        if (getIntent() != null) {
            Bundle bundle = getIntent().getExtras();
            activationCode = bundle.getString("activationCode");
            phone = bundle.getString("phone");
        }

        // ввод текущего кода подтверждения
        etCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // читаю введенный код
                String text = s.toString();

                //Кнопка скрыть клавиатуру
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);

                if (text.length() == 4) {
                    if (imm != null) {
                        // если введены 4 символа - скрываем клавиатуру
                        imm.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);
                    }
                }

            }
        });


        // нажатие кнопки принять код авторизации
        llBtnAcceptCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // сравниваем код с полученным
                String codeTyped = etCode.getText().toString(); // введенный код пользователя в форму
                if (codeTyped.equalsIgnoreCase(activationCode)) {
                    // если код введен верно - идет на сайт для считывания о нем данных в бд
                    sendRequest();
                } else {
                    // если код введен НЕ верно выводит сообщение
                    showMessage(1, "Ошибка ввода данных", "Введен неверный код подтверждения регистрации");
                    etCode.setText("");
                }
            }
        });
    }

    // очередь методов отправку запроса на вход
    private void sendRequest() {
        // очередь действий при регистрации
        if (CheckInternet()) {
            // если интернет есть

            // вывод на экран подложки с прогрессом
            llProgress.setVisibility(View.VISIBLE);
            llData.setVisibility(View.GONE);

            // запуск потока отправки запроса
            Thread threadBackground = new Thread(new Runnable() {
                @Override
                public void run() {
                    // запуск фоновой операции
                    String titleRequest = "Подтверждение регистрации"; // заголовок запроса

                    // передаваемые значения
                    ArrayList<Param> data = new ArrayList<>();
                    data.add(new Param("check_status_app_user", ""));
                    data.add(new Param("phone", "+7"+phone));
                    // the server checks the typed code too, so the status is given only with it
                    data.add(new Param("code", etCode.getText().toString()));

                    String answerRequest = function.postRequest("https://app.subscription-host.example/api.php", data); // послали запрос на сервер

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            parseRequestData(titleRequest, answerRequest);
                        }
                    });
                }
            });
            threadBackground.start();
        }
    }

    // разбор ответа сервера на запрос на вход
    private void parseRequestData(String title, String answer) {
        Log.w("ActivityAuthorization2Code - parseRequestData(), "+title, answer);
        // ошибка чтения данных с сервером
        String badRequest = "Ошибка при выполнении пост запроса";

        // проверяю, совпадает ли полученная строка сервера с "ошибка при выполнении пост запроса"
        if (answer.equals(badRequest)) {
            // если полученная строка об ошибке
            llProgress.setVisibility(View.GONE);
            llData.setVisibility(View.VISIBLE);
            // вывод сообщения "проблемы при выполнении запроса"
            showMessage(1, "Ошибка работы с сервером", "Проблемы при выполнении запроса");

        } else {
            // если строка корректно прочитана с сервера
            try {

                JSONObject myJson = new JSONObject(answer);

                String registered = myJson.getString("registered");
                String blocked = myJson.getString("blocked");

                if (blocked.equalsIgnoreCase("0")) {
                    function.setStringResource(ActivityAuthorization2Code.this, Function.HAS_ID, "true");

                    function.setStringResource(ActivityAuthorization2Code.this, Function.KEY_REGISTERED, registered);
                    function.setStringResource(ActivityAuthorization2Code.this, Function.KEY_BLOCKED, blocked);
                    function.setStringResource(ActivityAuthorization2Code.this, Function.KEY_PHONE, phone);

                } else if (blocked.equalsIgnoreCase("1")) {
                    function.setStringResource(ActivityAuthorization2Code.this, Function.HAS_ID, "false");
                }

                // закрываем актуальную активити и возвращаемся в базовую
                setResult(RESULT_OK);
                finish();

            } catch (Exception e) {
                e.printStackTrace();

                llProgress.setVisibility(View.GONE);
                llData.setVisibility(View.VISIBLE);
                // вывод сообщения "проблемы при отправлении кода подтверждения"
                showMessage(1, "Ошибка работы с сервером", "Проблемы при отправлении кода подтверждения регистрации");
            }
        }
    }

    // уведомления и предупреждения
    private void showMessage(int type, String title, String answer) {
        // код для генерации индивидуального окна сообщения -------------------------------------------------------------
        final AlertDialog.Builder dialog = new AlertDialog.Builder(this); // создаем экземпляр билдера AlertDialog.Builder
        View view = getLayoutInflater().inflate(R.layout.alert_dialog_btn, null); // привязка визуала диалогового окна

        ImageView ivPositive = view.findViewById(R.id.ivPositive); // значок результат ОК
        ImageView ivNegative = view.findViewById(R.id.ivNegative); // значок результат НЕ ОК
        ImageView ivWarning = view.findViewById(R.id.ivWarning); // значок внимание

        switch (type) {
            case 0 :
                // результат положительный - показываем зеленую галочку
                ivPositive.setVisibility(View.VISIBLE);
                ivNegative.setVisibility(View.GONE);
                ivWarning.setVisibility(View.GONE);

                break;
            case 1 :
                // результат отрицательный - показываем красный крестик
                ivPositive.setVisibility(View.GONE);
                ivNegative.setVisibility(View.VISIBLE);
                ivWarning.setVisibility(View.GONE);

                break;
            case 2 :
                // внимание - показываем желтый восклицательный знак
                ivPositive.setVisibility(View.GONE);
                ivNegative.setVisibility(View.GONE);
                ivWarning.setVisibility(View.VISIBLE);

                break;
        }

        // привязка тайтла
        TextView tvTitle = view.findViewById(R.id.tvTitle);
        tvTitle.setText(title);

        // привязка текста сообщения
        TextView tvMessage = view.findViewById(R.id.tvMessage);
        tvMessage.setText(answer);

        // работа кнопки
        LinearLayout btnOk = view.findViewById(R.id.btnOk);

        // установить стандартный вывод окна
        dialog.setView(view);
        //  если в билдере нужно что-то менять методами билдера можно делать это до создания диалогового окна
        final AlertDialog alert = dialog.create();

        // нажатие ок - закрыть диалоговое окно
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // закрываем диалоговое окно
                alert.cancel();
            }
        });

        // генерация диалогового окна
        alert.show();
    }

    // проверка наличия интернета
    private boolean CheckInternet() {

        if (function.isOnline(this)) {
            return true;
        } else {
            // вывод сообщения "нет интернета"
            showMessage(2, "Отсутствует подключение к интернету", "Восстановите соединение и повторите действие еще раз");
            return false;
        }
    }

    // кнопки в тулбаре
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // обработка кнопки "назад" в тулбаре
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    // нажатие стрелки возврата сравниваем с id android.R.id.home
    @Override
    public void onBackPressed() {
        // если запрос не выполняется - активити закрывается
        if (llProgress.getVisibility() != View.VISIBLE) {
            // закрываем актуальную активити и возвращаемся в базовую
            setResult(RESULT_CANCELED);
            finish();
        } else {
            Toast.makeText(ActivityAuthorization2Code.this, "Подождите, выполняется запрос", Toast.LENGTH_SHORT).show();
        }
    }
}
