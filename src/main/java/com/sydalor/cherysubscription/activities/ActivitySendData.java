package com.sydalor.cherysubscription.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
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
import com.sydalor.cherysubscription.items.ItemDocument;
import com.sydalor.cherysubscription.items.ItemPhotoReport;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Отправка фотоотчета: фотографии каждого вопроса уходят на сервер, в ответ приходят сумма и заказ
 * на оплату, который открывается в ActivitySberPayment. Оплачено - возвращает 123, назад -
 * RESULT_CANCELED.
 */
public class ActivitySendData extends AppCompatActivity {
    private final int KEY_ACTIVITY_RESULT_PAYMENT = 6142;
    public static final int RESULT_REPORT_FINISHED = 123;

    @BindView(R.id.llProgress) LinearLayout llProgress;
    @BindView(R.id.llData) LinearLayout llData;
    @BindView(R.id.llBtnSend) LinearLayout llBtnSend;

    private Function function = new Function();
    private ItemDocument itemDocument;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_data);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setElevation(0);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        ButterKnife.bind(this);

        itemDocument = new ItemDocument(function.getStringResource(this, Function.KEY_ITEM_DOCUMENT));

        llBtnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendRequest();
            }
        });

        if (!function.getStringResource(this, Function.KEY_IS_SHOW_HELP_SEND_DATA).equals("true")) {
            function.setStringResource(this, Function.KEY_IS_SHOW_HELP_SEND_DATA, "true");
            showMessage(2, "Отправка фотоотчета", "Нажмите \"Отправить\", после отправки фотоотчета откроется оплата аренды на следующий день");
        }
    }

    private void sendRequest() {
        if (CheckInternet()) {
            llProgress.setVisibility(View.VISIBLE);
            llData.setVisibility(View.GONE);

            new Thread(new Runnable() {
                @Override
                public void run() {
                    ArrayList<Param> params = new ArrayList<>();
                    params.add(new Param("send_photo_report", ""));
                    params.add(new Param("WebRefernceID", itemDocument.event));
                    params.add(new Param("VIN", itemDocument.vin));
                    params.add(new Param("UIDSection", function.getStringResource(ActivitySendData.this, Function.KEY_UID_SECTION)));
                    params.add(new Param("Date", function.getStringResource(ActivitySendData.this, Function.KEY_DATE)));
                    params.add(new Param("Time", function.getStringResource(ActivitySendData.this, Function.KEY_TIME)));
                    String answerRequest;
                    try {
                        int n = 0;
                        for (String item : function.getStringResource(ActivitySendData.this, Function.KEY_ALL_ITEMS_PHOTO_REPORT).split("\\|")) {
                            ItemPhotoReport itemPhotoReport = new ItemPhotoReport(item);
                            for (String uri : itemPhotoReport.chooseUri) {
                                params.add(new Param("photo[" + n + "][UIDQuestion]", itemPhotoReport.uidQuestion));
                                params.add(new Param("photo[" + n + "][Image]", readBase64(uri)));
                                n++;
                            }
                        }
                        answerRequest = function.postRequest("https://app.subscription-host.example/api.php", params);
                    } catch (Exception e) {
                        e.printStackTrace();
                        answerRequest = "Ошибка при выполнении пост запроса";
                    }
                    final String finalAnswerRequest = answerRequest;

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            parseRequestData("Отправка фотоотчета", finalAnswerRequest);
                        }
                    });
                }
            }).start();
        }
    }

    // фотография (JPEG) в base64
    private String readBase64(String uri) throws Exception {
        InputStream inputStream = getContentResolver().openInputStream(Uri.parse(uri));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int read; (read = inputStream.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, read);
        }
        inputStream.close();
        return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
    }

    private void parseRequestData(String title, String answer) {
        Log.w("ActivitySendData - parseRequestData(), " + title, answer);
        llProgress.setVisibility(View.GONE);
        llData.setVisibility(View.VISIBLE);
        try {
            JSONObject jsonRoot = new JSONObject(answer);
            if (!jsonRoot.getString("Status").equals("OK")) {
                showMessage(1, "Ошибка работы с сервером", "Фотоотчет не принят");
                return;
            }
            function.setStringResource(this, Function.KEY_IS_SEND, "true");
            countSend();

            Intent intent = new Intent(this, ActivitySberPayment.class);
            intent.putExtra("formUrl", jsonRoot.getString("formUrl"));
            intent.putExtra("orderId", jsonRoot.getString("orderId"));
            intent.putExtra("paymentNameCount", jsonRoot.getString("PaymentName"));
            intent.putExtra("requestCoast", jsonRoot.getString("Sum"));
            intent.putExtra("itemDocument", itemDocument.toString());
            startActivityForResult(intent, KEY_ACTIVITY_RESULT_PAYMENT);
        } catch (Exception e) {
            e.printStackTrace();
            showMessage(1, "Ошибка работы с сервером", "Проблемы при отправлении фотоотчета");
        }
    }

    // отправка засчитывается договору (countSend) и договоры сохраняются
    private void countSend() {
        String[] allDocuments = function.getStringResource(this, Function.KEY_ALL_DOCUMENTS).split("\\|");
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < allDocuments.length; i++) {
            ItemDocument document = new ItemDocument(allDocuments[i]);
            if (document.event.equals(itemDocument.event) && document.vin.equals(itemDocument.vin)) {
                document.countSend++;
            }
            stringBuilder.append(document.toString());
            if (i != allDocuments.length - 1) {
                stringBuilder.append("|");
            }
        }
        function.setStringResource(this, Function.KEY_ALL_DOCUMENTS, stringBuilder.toString());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == KEY_ACTIVITY_RESULT_PAYMENT && resultCode == RESULT_OK) {
            setResult(RESULT_REPORT_FINISHED);
            finish();
        }
    }

    private void showMessage(int type, String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.alert_dialog_btn, null);
        ImageView ivPositive = view.findViewById(R.id.ivPositive);
        ImageView ivNegative = view.findViewById(R.id.ivNegative);
        ImageView ivWarning = view.findViewById(R.id.ivWarning);
        switch (type) {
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
        TextView tvTitle = view.findViewById(R.id.tvTitle);
        tvTitle.setText(title);
        TextView tvMessage = view.findViewById(R.id.tvMessage);
        tvMessage.setText(message);
        LinearLayout btnOk = view.findViewById(R.id.btnOk);
        builder.setView(view);
        final AlertDialog alert = builder.create();
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.cancel();
            }
        });
        alert.show();
    }

    private boolean CheckInternet() {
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
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (llProgress.getVisibility() != View.VISIBLE) {
            setResult(RESULT_CANCELED);
            finish();
        } else {
            Toast.makeText(this, "Подождите, выполняется запрос", Toast.LENGTH_SHORT).show();
        }
    }
}
