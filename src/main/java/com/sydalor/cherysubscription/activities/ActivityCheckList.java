package com.sydalor.cherysubscription.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sydalor.cherysubscription.R;
import com.sydalor.cherysubscription.adapters.AdapterItemPhotoReport;
import com.sydalor.cherysubscription.api.Function;
import com.sydalor.cherysubscription.api.Param;
import com.sydalor.cherysubscription.items.ItemDocument;
import com.sydalor.cherysubscription.items.ItemPhotoReport;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Чек-лист фотоотчета по договору. Новый отчет (extra itemDocument - ItemDocument) сохраняет договор,
 * дату и время и загружает вопросы с сервера; продолжение (extra itemDocument - строка) читает все
 * из памяти. По нажатию на вопрос открывается ActivityAddPhoto, фото добавляется к вопросу и отчет
 * сразу сохраняется. "Далее" возвращает RESULT_OK, когда у каждого вопроса есть фото.
 */
public class ActivityCheckList extends AppCompatActivity implements AdapterItemPhotoReport.OnCallbackListener {
    private final int KEY_ACTIVITY_RESULT_ADD_PHOTO = 3817;

    @BindView(R.id.llProgress) LinearLayout llProgress;
    @BindView(R.id.llData) LinearLayout llData;
    @BindView(R.id.lvPhotoReport) ListView lvPhotoReport;
    @BindView(R.id.llBtnNext) LinearLayout llBtnNext;

    private Function function = new Function();
    private ItemDocument itemDocument;
    private ArrayList<ItemPhotoReport> itemsPhotoReport = new ArrayList<>();
    private AdapterItemPhotoReport adapterItemPhotoReport;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_list);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setElevation(0);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        ButterKnife.bind(this);

        llBtnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i = 0; i < itemsPhotoReport.size(); i++) {
                    if (itemsPhotoReport.get(i).photoCount == 0) {
                        showMessage(2, "Фотоотчет не завершен", "Сделайте фотографию для пункта № " + (i + 1));
                        return;
                    }
                }
                setResult(RESULT_OK);
                finish();
            }
        });

        ItemDocument newDocument = getIntent().getParcelableExtra("itemDocument");
        if (newDocument != null) {
            // новый фотоотчет
            itemDocument = newDocument;
            function.setStringResource(this, Function.KEY_ITEM_DOCUMENT, itemDocument.toString());
            function.setStringResource(this, Function.KEY_DATE, new SimpleDateFormat("dd.MM.yyyy").format(new Date()));
            function.setStringResource(this, Function.KEY_TIME, new SimpleDateFormat("HH:mm").format(new Date()));
            function.setStringResource(this, Function.KEY_HAS_SAVE, "true");
            sendRequest();
        } else {
            // продолжение сохраненного фотоотчета
            String allItems = function.getStringResource(this, Function.KEY_ALL_ITEMS_PHOTO_REPORT);
            if (!allItems.equals("false")) {
                for (String item : allItems.split("\\|")) {
                    itemsPhotoReport.add(new ItemPhotoReport(item));
                }
            }
            showItems();
        }
    }

    // запрос чек-листа по договору
    private void sendRequest() {
        if (CheckInternet()) {
            llProgress.setVisibility(View.VISIBLE);
            llData.setVisibility(View.GONE);

            new Thread(new Runnable() {
                @Override
                public void run() {
                    ArrayList<Param> params = new ArrayList<>();
                    params.add(new Param("get_check_list", ""));
                    params.add(new Param("WebRefernceID", itemDocument.event));
                    params.add(new Param("VIN", itemDocument.vin));
                    final String answerRequest = function.postRequest("https://app.subscription-host.example/api.php", params);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            parseRequestData("Загрузка чек-листа", answerRequest);
                        }
                    });
                }
            }).start();
        }
    }

    private void parseRequestData(String title, String answer) {
        Log.w("ActivityCheckList - parseRequestData(), " + title, answer);
        llProgress.setVisibility(View.GONE);
        llData.setVisibility(View.VISIBLE);
        try {
            JSONObject jsonRoot = new JSONObject(answer);
            JSONObject section = jsonRoot.getJSONObject("Section");
            JSONArray questions = jsonRoot.getJSONArray("Questions");
            itemsPhotoReport = new ArrayList<>();
            for (int i = 0; i < questions.length(); i++) {
                JSONObject question = questions.getJSONObject(i);
                itemsPhotoReport.add(new ItemPhotoReport(question.getString("Num"), question.getString("UID"),
                        question.getString("Text"), question.getString("ValueType"), question.getString("MultiValues")));
            }
            function.setStringResource(this, Function.KEY_NUM_SECTION, section.getString("Num"));
            function.setStringResource(this, Function.KEY_UID_SECTION, section.getString("UID"));
            function.setStringResource(this, Function.KEY_NAME_SECTION, section.getString("Name"));
            saveItems();
            showItems();
        } catch (Exception e) {
            e.printStackTrace();
            showMessage(1, "Ошибка работы с сервером", "Проблемы при получении чек-листа");
        }
    }

    // вопросы хранятся строками ItemPhotoReport.toString(), разделенными "|"
    private void saveItems() {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < itemsPhotoReport.size(); i++) {
            stringBuilder.append(itemsPhotoReport.get(i).toString());
            if (i != itemsPhotoReport.size() - 1) {
                stringBuilder.append("|");
            }
        }
        function.setStringResource(this, Function.KEY_ALL_ITEMS_PHOTO_REPORT, stringBuilder.toString());
    }

    private void showItems() {
        adapterItemPhotoReport = new AdapterItemPhotoReport(this, itemsPhotoReport);
        adapterItemPhotoReport.setCallbackListener(this);
        lvPhotoReport.setAdapter(adapterItemPhotoReport);

        if (!function.getStringResource(this, Function.KEY_IS_SHOW_HELP_CHECK_LIST).equals("true")) {
            function.setStringResource(this, Function.KEY_IS_SHOW_HELP_CHECK_LIST, "true");
            showMessage(2, "Фотоотчет", "Нажмите на пункт списка и сделайте фотографию в горизонтальной ориентации. Когда у каждого пункта будет фотография, нажмите \"Далее\"");
        }
    }

    @Override
    public void onChooseItemClick(int position) {
        function.setStringResource(this, Function.KEY_CURRENT_ADD_ITEMS, "" + position);
        startActivityForResult(new Intent(this, ActivityAddPhoto.class), KEY_ACTIVITY_RESULT_ADD_PHOTO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == KEY_ACTIVITY_RESULT_ADD_PHOTO && resultCode == RESULT_OK && data != null) {
            int index = Integer.valueOf(function.getStringResource(this, Function.KEY_CURRENT_ADD_ITEMS));
            itemsPhotoReport.get(index).addChooseValueAndSetPhotoCount(data.getStringExtra("chooseUri"));
            saveItems();
            adapterItemPhotoReport.notifyDataSetChanged();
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

    // назад - отчет остается сохраненным, главное меню предложит его продолжить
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
