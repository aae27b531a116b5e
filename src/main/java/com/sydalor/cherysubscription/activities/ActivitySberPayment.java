/*
 * Runs an online payment form in a WebView and, once a page reports success, books the car named
 * in the document for a 30-day period starting tomorrow, then confirms the payment with the
 * server. onCreate reads the form address, order, sum and document from the intent and computes
 * the rental dates. It skips the form when a stored record shows this event was already paid for
 * the same start date. MyWebViewClient pulls the markup of each page on the form's host, and
 * MyJavaScriptInterface spots the success text. That starts the chain getAutoData, parseAutoData,
 * findRentCar, sendData, parseData, sendOrderPaid and parseSendOrderPaid, with each request on a
 * worker thread and each parser back on the UI thread. isEnd, set at success, stops the chain from
 * running twice and picks the result returned when the user leaves through the cancel button.
 */
package com.sydalor.cherysubscription.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sydalor.cherysubscription.R;
import com.sydalor.cherysubscription.api.AppMetricaRequest;
import com.sydalor.cherysubscription.api.Function;
import com.sydalor.cherysubscription.api.MyTarget;
import com.sydalor.cherysubscription.api.Param;
import com.sydalor.cherysubscription.items.ItemAuto;
import com.sydalor.cherysubscription.items.ItemDocument;
import com.sydalor.cherysubscription.items.ItemExtra;
import com.sydalor.cherysubscription.items.ItemExtraItem;
import com.sydalor.cherysubscription.items.ItemParameter;
import com.sydalor.cherysubscription.items.ItemRentTariff;
import com.sydalor.cherysubscription.items.ItemSaveDocument;
import com.sydalor.cherysubscription.items.ItemVoucher;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivitySberPayment extends AppCompatActivity {
    /**
     * Shared helper for every POST request, JSON field lookup, connectivity check and stored
     * string value used in this activity.
     */
    private Function function = new Function();
    /**
     * Markup of the last finished form page, replaced by processHTML on every capture and searched
     * for the success text.
     */
    private String htmlForSearch = "";

    /**
     * Address loaded by getData; isPaymentPage also compares each finished page's host and scheme
     * against it.
     */
    private String formUrl = "";
    /**
     * Sent as PaymentId in the OrderPaid request, tying the server record to this payment.
     */
    private String orderId = "";
    private String paymentNameCount = "";
    /**
     * Amount to pay, kept as text: shown in the opening dialog, sent as Sum in OrderPaid and
     * stored in the duplicate-payment record.
     */
    private String requestCoast = "";
    /**
     * Becomes true only when the success page is seen; after that the success chain is not started
     * again, and leaving through the cancel dialog returns RESULT_OK instead of RESULT_CANCELED.
     */
    private boolean isEnd = false;
    /**
     * Replaced in onCreate from its serialized intent extra; its event is the reference id sent to
     * the server and the key for duplicate checks, and its vin selects the car to book.
     */
    private ItemDocument itemDocument = new ItemDocument();

    /**
     * Filled by parseAutoData from the car list response; it keeps growing if the list is parsed
     * more than once.
     */
    private ArrayList<ItemVoucher> itemsVoucher = new ArrayList<>();
    private ArrayList<ItemAuto> itemsAuto = new ArrayList<>();
    /**
     * Stays null until findRentCar picks a matching car; sendData reads it, so sendData must only
     * run after a match.
     */
    private ItemAuto itemAuto = null;

    /**
     * Start of the rental, filled in onCreate as zero-padded text; the time part is fixed at
     * 09:00:00. These parts are joined as yyyy-MM-ddTHH:mm:ss for the server and as dd.MM.yyyy for
     * messages and duplicate records.
     */
    private String startDay = "";
    private String startMonth = "";
    private String startYear = "";
    private String startHour = "09";
    private String startMinute = "00";
    private String startSecond = "00";
    /**
     * End of the rental, 30 days after the start, padded and joined the same way as the start
     * fields.
     */
    private String endDay = "";
    private String endMonth = "";
    private String endYear = "";
    private String endHour = "09";
    private String endMinute = "00";
    private String endSecond = "00";

    /**
     * Main content; it is swapped with llProgress, so exactly one of the two is visible while a
     * request runs.
     */
    @BindView(R.id.llData)
    LinearLayout llData;
    @BindView(R.id.llBtnCancelPayment)
    LinearLayout llBtnCancelPayment;

    /**
     * Container of the payment WebView; getData hides it when there is no connection.
     */
    @BindView(R.id.llAll)
    LinearLayout llAll;
    @BindView(R.id.webView)
    WebView webView;

    /**
     * Loading indicator, shown when a request starts and hidden by each parser on every outcome.
     */
    @BindView(R.id.llProgress)
    LinearLayout llProgress;

    /**
     * Records of paid documents, loaded from storage in onCreate and written back after a
     * successful payment; each holds event, vin, sum and start date.
     */
    private ArrayList<ItemSaveDocument> saveItemDocuments = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sber_payment);
        ButterKnife.bind(this);

        // Everything below depends on the intent extras; without an intent no dates are computed
        // and the form is never loaded.
        if (getIntent() != null) {
            Bundle extras = getIntent().getExtras();
            formUrl = extras.getString("formUrl");
            orderId = extras.getString("orderId");
            paymentNameCount = extras.getString("paymentNameCount");
            requestCoast = extras.getString("requestCoast");
            itemDocument = new ItemDocument(
                    extras.getString("itemDocument"));
            // The price dialog opens first; dialogs shown later, such as the repeat-payment
            // warning, stack on top of it.
            showMessage(
                    2,
                    "Итоговая цена",
                    "Cумма к оплате составляет " + requestCoast + " Р");

            // The rental starts tomorrow: for example, if tomorrow is the 5th of the third month,
            // startDay becomes "05" and startMonth "03".
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DATE, 1);
            if (calendar.get(Calendar.DAY_OF_MONTH) < 10) {
                startDay = "0" + calendar.get(Calendar.DAY_OF_MONTH);
            } else {
                startDay = "" + calendar.get(Calendar.DAY_OF_MONTH);
            }
            // Calendar.MONTH counts from zero, so 1 is added before padding; a raw value of 2
            // gives "03".
            if (calendar.get(Calendar.MONTH) + 1 < 10) {
                startMonth = "0" + (calendar.get(Calendar.MONTH) + 1);
            } else {
                startMonth = "" + (calendar.get(Calendar.MONTH) + 1);
            }
            startYear = "" + calendar.get(Calendar.YEAR);

            // Adds 30 days to tomorrow's date, and Calendar rolls over month and year ends. For
            // example, if tomorrow is the 1st of February in a non-leap year, the end date is the
            // 3rd of March, giving endDay "03" and endMonth "03".
            calendar.add(Calendar.DATE, 30);

            if (calendar.get(Calendar.DAY_OF_MONTH) < 10) {
                endDay = "0" + calendar.get(Calendar.DAY_OF_MONTH);
            } else {
                endDay = "" + calendar.get(Calendar.DAY_OF_MONTH);
            }
            if (calendar.get(Calendar.MONTH) + 1 < 10) {
                endMonth = "0" + (calendar.get(Calendar.MONTH) + 1);
            } else {
                endMonth = "" + (calendar.get(Calendar.MONTH) + 1);
            }
            endYear = "" + calendar.get(Calendar.YEAR);

            Log.w("Data0", startYear + "-" + startMonth + "-" + startDay + "T" + startHour + ":" + startMinute + ":" + startSecond);
            Log.w("Data1", endYear + "-" + endMonth + "-" + endDay + "T" + endHour + ":" + endMinute + ":" + endSecond);

            // Must run before checkSendItemDocument, which reads the list this fills; it also
            // keeps earlier records so that a later save appends to them instead of replacing
            // them.
            loadSendItemDocument();

            // A stored record with the same event and the same start date blocks the form, so one
            // document can't be paid twice for the same next-day rental.
            if (!checkSendItemDocument()) {
                getData();
            } else {
                showMessage(
                        2,
                        "Повторная оплата",
                        "Оплата по данной заявке сегодня уже была выполнена");
            }
        }

        // Records the click with both analytics helpers and then asks for confirmation; the
        // activity only finishes from the dialog's Yes button.
        llBtnCancelPayment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppMetricaRequest.addEvent(
                        ActivitySberPayment.this,
                        AppMetricaRequest.EVENTS,
                        AppMetricaRequest.CLICK_TO_VIEW);
                MyTarget.addEvent(
                        ActivitySberPayment.this,
                        MyTarget.EVENTS,
                        MyTarget.CLICK_TO_VIEW);

                // Type 2 shows the document icon in the confirmation dialog.
                showMaessageBtn(2);
            }
        });
    }

    /**
     * First request of the success chain: fetches the full car list on a worker thread and hands
     * the raw answer to parseAutoData on the UI thread. When offline, CheckInternet has already
     * shown a warning and nothing further happens.
     */
    private void getAutoData() {
        if (CheckInternet()) {
            llProgress.setVisibility(View.VISIBLE);
            llData.setVisibility(View.GONE);

            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The car list request carries no parameters.
                    final ArrayList<Param> params = new ArrayList<>();

                    final String answerRequest = function.postRequest(
                            "http://app.rental-service.example/autoxml/rental.xml.php", params);

                    // Views may only be touched on the UI thread, so parsing, which changes
                    // visibility and shows dialogs, is posted back to it.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            parseAutoData(
                                    "Загрузка списка автомобилей для аренды",
                                    answerRequest);
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * Turns the car list response into itemsVoucher and itemsAuto, then calls findRentCar. Any
     * exception, such as a missing data, vouchers or cars key, ends in the error dialog instead,
     * and no booking or payment confirmation is sent.
     */
    private void parseAutoData(String title, String answerRequest) {
        Log.w("Парсинг", title);
        Log.w("Результат", answerRequest);
        // The exact failure text from postRequest is compared here; any other non-JSON answer
        // fails in the JSON constructor and reaches the catch below.
        if (answerRequest.equals("Ошибка при выполнении пост запроса")) {
            llProgress.setVisibility(View.GONE);
            llData.setVisibility(View.VISIBLE);

            showMessage(
                    1,
                    "Ошибка работы с сервером",
                    "Проблемы при выполнении запроса");
        } else {
            try {
                JSONObject jData = new JSONObject(answerRequest);
                JSONObject jDataData = jData.getJSONObject("data");
                {
                    // getJSONObject and getJSONArray throw when the key is missing, so a response
                    // without vouchers aborts the whole parse, cars included.
                    JSONArray jVouchers = jDataData.getJSONObject("vouchers").getJSONArray("voucher");
                    for (int i0 = 0; i0 < jVouchers.length(); i0++) {
                        JSONObject jVoucher = jVouchers.getJSONObject(i0);
                        String UID = function.checkJsonObjectStringParam(jVoucher, "UID");
                        String Dicount = function.checkJsonObjectStringParam(jVoucher, "dicount");
                        String Amount = function.checkJsonObjectStringParam(jVoucher, "amount");
                        String Method = function.checkJsonObjectStringParam(jVoucher, "method");
                        String Usesince = function.checkJsonObjectStringParam(jVoucher, "usesince");
                        String Weekdays = function.checkJsonObjectStringParam(jVoucher, "weekdays");
                        itemsVoucher.add(
                                new ItemVoucher(
                                        UID,
                                        Dicount,
                                        Amount,
                                        Method,
                                        Usesince,
                                        Weekdays));
                    }
                }
                {
                    JSONArray jCars = jDataData.getJSONObject("cars").getJSONArray("car");
                    for (int iC = 0; iC < jCars.length(); iC++) {
                        JSONObject jCar = jCars.getJSONObject(iC);
                        String UID = function.checkJsonObjectStringParam(jCar, "UID");
                        String Button = function.checkJsonObjectStringParam(jCar, "button");
                        String Mark = function.checkJsonObjectStringParam(jCar, "mark");
                        String Model = function.checkJsonObjectStringParam(jCar, "model");
                        String Complectation = function.checkJsonObjectStringParam(jCar, "complectation");
                        String VIN = function.checkJsonObjectStringParam(jCar, "VIN");
                        String Year = function.checkJsonObjectStringParam(jCar, "year");
                        String Color = function.checkJsonObjectStringParam(jCar, "color");
                        String Interior = function.checkJsonObjectStringParam(jCar, "interior");
                        String Body = function.checkJsonObjectStringParam(jCar, "body");
                        String Engine = function.checkJsonObjectStringParam(jCar, "engine");
                        String Volume = function.checkJsonObjectStringParam(jCar, "volume");
                        String Power = function.checkJsonObjectStringParam(jCar, "power");
                        String Fuel = function.checkJsonObjectStringParam(jCar, "fuel");
                        String Gear = function.checkJsonObjectStringParam(jCar, "gear");
                        String Doors = function.checkJsonObjectStringParam(jCar, "doors");
                        String Run = function.checkJsonObjectStringParam(jCar, "run");
                        String RegNumber = function.checkJsonObjectStringParam(jCar, "regnumber");
                        String Group = function.checkJsonObjectStringParam(jCar, "group");
                        String Comment = function.checkJsonObjectStringParam(jCar, "comment");
                        String Deposite = function.checkJsonObjectStringParam(jCar, "deposite");
                        ItemParameter itemParameter;
                        // A car without a parameters object gets placeholder text for all seven
                        // fields, so the ItemParameter passed on is never null.
                        JSONObject jParameter = function.checkJsonObjectObjectParam(jCar, "parameters");
                        if (jParameter != null) {
                            String SeatsNumber = function.checkJsonObjectStringParam(jParameter, "seatsNumber");
                            String Capacity = function.checkJsonObjectStringParam(jParameter, "capacity");
                            String ParameterDoors = function.checkJsonObjectStringParam(jParameter, "doors");
                            String FuelEx = function.checkJsonObjectStringParam(jParameter, "fuelEx");
                            String CargoL = function.checkJsonObjectStringParam(jParameter, "cargoL");
                            String CargoW = function.checkJsonObjectStringParam(jParameter, "cargoW");
                            String CargoH = function.checkJsonObjectStringParam(jParameter, "cargoH");
                            itemParameter = new ItemParameter(
                                    SeatsNumber,
                                    Capacity,
                                    ParameterDoors,
                                    FuelEx,
                                    CargoL,
                                    CargoW,
                                    CargoH);
                        } else {
                            itemParameter = new ItemParameter(
                                    "Нет данных",
                                    "Нет данных",
                                    "Нет данных",
                                    "Нет данных",
                                    "Нет данных",
                                    "Нет данных",
                                    "Нет данных");
                        }
                        // A car with no images object or no image array gets a single empty
                        // string, so the list always holds at least one entry.
                        ArrayList<String> images = new ArrayList<>();
                        {
                            JSONObject jImages = function.checkJsonObjectObjectParam(jCar, "images");
                            if (jImages != null) {
                                JSONArray jImage = function.checkJsonObjectArrayParam(jImages, "image");
                                if (jImage != null) {
                                    for (int iI = 0; iI < jImage.length(); iI++) {
                                        String url = jImage.getString(iI);
                                        // Every occurrence of "Hi" anywhere in the address is
                                        // turned into "Lo"; for example, a path segment "Hi"
                                        // becomes "Lo".
                                        if (url.contains("Hi")) {
                                            url = url.replace("Hi", "Lo");
                                        }
                                        images.add(url);
                                    }
                                } else {
                                    images.add("");
                                }
                            } else {
                                images.add("");
                            }
                        }
                        // Tariffs are collected in response order; sendData later uses only the
                        // first, and findRentCar rejects a car whose list ends up empty.
                        ArrayList<ItemRentTariff> rentTariffs = new ArrayList<>();
                        {
                            JSONObject jRenttarifes = function.checkJsonObjectObjectParam(jCar, "renttarifes");
                            if (jRenttarifes != null) {
                                // The serialized text of renttarifes is searched for the tarif
                                // key. When it is found, tarif is read as one object, and a null
                                // result adds no tariff.
                                if (function.searchInJson(jRenttarifes.toString(), "\"tarif\":")) {
                                    JSONObject jTarif = function.checkJsonObjectObjectParam(jRenttarifes, "tarif");
                                    if (jTarif != null) {
                                        String uid = function.checkJsonObjectStringParam(jTarif, "@uid");
                                        String bounty = function.checkJsonObjectStringParam(jTarif, "@bounty");
                                        String dim = function.checkJsonObjectStringParam(jTarif, "@dim");
                                        String from = function.checkJsonObjectStringParam(jTarif, "@from");
                                        String till = function.checkJsonObjectStringParam(jTarif, "@till");
                                        String coast = function.checkJsonObjectStringParam(jTarif, "$");
                                        rentTariffs.add(
                                                new ItemRentTariff(
                                                        uid,
                                                        bounty,
                                                        dim,
                                                        from,
                                                        till,
                                                        coast));
                                    }
                                } else {
                                    // Reached only when the key text was not found in the
                                    // serialized object; each array element is read the same way
                                    // as the single-object case.
                                    JSONArray jTarif = function.checkJsonObjectArrayParam(jRenttarifes, "tarif");
                                    if (jTarif != null) {
                                        for (int iT = 0; iT < jTarif.length(); iT++) {
                                            JSONObject jItem = jTarif.getJSONObject(iT);
                                            String uid = function.checkJsonObjectStringParam(jItem, "@uid");
                                            String bounty = function.checkJsonObjectStringParam(jItem, "@bounty");
                                            String dim = function.checkJsonObjectStringParam(jItem, "@dim");
                                            String from = function.checkJsonObjectStringParam(jItem, "@from");
                                            String till = function.checkJsonObjectStringParam(jItem, "@till");
                                            String coast = function.checkJsonObjectStringParam(jItem, "$");
                                            rentTariffs.add(
                                                    new ItemRentTariff(
                                                            uid,
                                                            bounty,
                                                            dim,
                                                            from,
                                                            till,
                                                            coast));
                                        }
                                    }
                                }
                            }
                        }
                        // The extras object is passed on without a null check; only a non-null
                        // extra array is iterated below.
                        JSONObject jExtras = function.checkJsonObjectObjectParam(jCar, "extras");
                        JSONArray jExtra = function.checkJsonObjectArrayParam(jExtras, "extra");
                        ArrayList<ItemExtra> extras = new ArrayList<>();
                        if (jExtra != null) {
                            for (int i1 = 0; i1 < jExtra.length(); i1++) {
                                JSONObject jEItem = jExtra.getJSONObject(i1);
                                String Name = function.checkJsonObjectStringParam(jEItem, "@name");
                                JSONArray jItem = function.checkJsonObjectArrayParam(jEItem, "item");
                                ArrayList<ItemExtraItem> itemExtras = new ArrayList<>();
                                // The null test sits in the loop condition, so an extra group
                                // without an item array is still added with an empty item list.
                                for (int i2 = 0; jItem != null && i2 < jItem.length(); i2++) {
                                    JSONObject jIItem = jItem.getJSONObject(i2);
                                    String uid = function.checkJsonObjectStringParam(jIItem, "@uid");
                                    String bounty = function.checkJsonObjectStringParam(jIItem, "@bounty");
                                    String dim = function.checkJsonObjectStringParam(jIItem, "@dim");
                                    String group = function.checkJsonObjectStringParam(jIItem, "@group");
                                    String itemtitle = function.checkJsonObjectStringParam(jIItem, "@itemtitle");
                                    String parentuid = function.checkJsonObjectStringParam(jIItem, "@parentuid");
                                    String deposite = function.checkJsonObjectStringParam(jIItem, "@deposite");
                                    String price = function.checkJsonObjectStringParam(jIItem, "@price");
                                    String value = function.checkJsonObjectStringParam(jIItem, "$");
                                    String count = function.checkJsonObjectStringParam(jIItem, "@count");
                                    String isDefault = function.checkJsonObjectStringParam(jIItem, "@default");
                                    itemExtras.add(
                                            new ItemExtraItem(
                                                    uid,
                                                    bounty,
                                                    dim,
                                                    group,
                                                    itemtitle,
                                                    parentuid,
                                                    deposite,
                                                    price,
                                                    value,
                                                    count,
                                                    isDefault));
                                }
                                extras.add(
                                        new ItemExtra(
                                                Name,
                                                itemExtras));
                            }
                        }
                        // Every car is added, with or without tariffs; the tariff filter is
                        // applied later in findRentCar.
                        itemsAuto.add(
                                new ItemAuto(
                                        UID,
                                        Button,
                                        Mark,
                                        Model,
                                        Complectation,
                                        VIN,
                                        Year,
                                        Color,
                                        Interior,
                                        Body, Engine,
                                        Volume,
                                        Power,
                                        Fuel,
                                        Gear,
                                        Doors,
                                        Run,
                                        RegNumber,
                                        Group,
                                        Comment,
                                        Deposite,
                                        itemParameter,
                                        images,
                                        rentTariffs,
                                        extras));
                    }
                }

                llProgress.setVisibility(View.GONE);
                llData.setVisibility(View.VISIBLE);

                // Runs only after both lists parsed without an exception.
                findRentCar();
            } catch (Exception e) {
                e.printStackTrace();
                llProgress.setVisibility(View.GONE);
                llData.setVisibility(View.VISIBLE);

                showMessage(
                        1,
                        "Ошибка работы с сервером",
                        "Проблемы при получении данных об автомобилях для аренды");
            }
        }
    }

    /**
     * Picks the first car whose VIN equals the document's and that has at least one tariff, then
     * either sends the booking or reports that no car was found. Either way, the payment ends up
     * confirmed through sendOrderPaid.
     */
    private void findRentCar() {
        boolean isFind = false;
        // The search stops at the first match, so if several cars share the VIN, the earliest in
        // the response wins.
        for (int i = 0; i < itemsAuto.size(); i++) {
            // a car with no rent tariff can't be booked
            if (itemsAuto.get(i).vin.equals(itemDocument.vin) && !itemsAuto.get(i).itemsRentTariff.isEmpty()) {
                itemAuto = itemsAuto.get(i);
                Log.w("itemAuto UID", itemAuto.uid);
                isFind = true;
                break;
            }
        }

        if (isFind) {
            sendData();
        } else {
            showMessage(
                    2,
                    "Аренда на следующий день",
                    "Автомобиль в аренде не был найдень, поэтому автоматическаое бронирование на следующий день не выполнено");
            // the payment is recorded all the same
            sendOrderPaid(2, "");
        }
    }

    /**
     * Posts the booking for itemAuto from DataStart to DataEnd on a worker thread, then hands the
     * answer to parseData on the UI thread.
     */
    private void sendData() {
        if (CheckInternet()) {
            llProgress.setVisibility(View.VISIBLE);
            llData.setVisibility(View.GONE);

            new Thread(new Runnable() {
                @Override
                public void run() {
                    final ArrayList<Param> params = new ArrayList<>();

                    // Logs the booking fields before sending; personal values are masked.
                    Log.w(ActivitySberPayment.class.getSimpleName(), "*** Данные для соапа");
                    Log.w(ActivitySberPayment.class.getSimpleName(), "* Основные данные");
                    Log.w("UIDCar", itemAuto.uid);
                    // replaceAll with the pattern "." replaces each character with an asterisk, so
                    // a five-letter value logs as "*****" and keeps only its length.
                    Log.w("PhoneNumber", function.getStringResource(ActivitySberPayment.this, Function.KEY_PHONE).replaceAll(".", "*"));
                    Log.w("ConsentProcessingPersonalData", "1");
                    Log.w("Name", function.getStringResource(ActivitySberPayment.this, Function.KEY_NAME).replaceAll(".", "*"));
                    Log.w("MiddleName", function.getStringResource(ActivitySberPayment.this, Function.KEY_PATRONYMIC).replaceAll(".", "*"));
                    Log.w("LastName", function.getStringResource(ActivitySberPayment.this, Function.KEY_LASTNAME).replaceAll(".", "*"));
                    Log.w("Bounty", "0");
                    Log.w("DataStart", startYear + "-" + startMonth + "-" + startDay + "T" + startHour + ":" + startMinute + ":" + startSecond);
                    Log.w("DataEnd", endYear + "-" + endMonth + "-" + endDay + "T" + endHour + ":" + endMinute + ":" + endSecond);
                    Log.w("Email", function.getStringResource(ActivitySberPayment.this, Function.KEY_EMAIL).replaceAll(".", "*"));
                    Log.w("Source", "app");

                    Log.w(ActivitySberPayment.class.getSimpleName(), "* Информация по аренде");
                    Log.w("RentCar_OrderRows[0][UIDService]", itemAuto.itemsRentTariff.get(0).uid);
                    Log.w("RentCar_OrderRows[0][Price]", itemAuto.itemsRentTariff.get(0).coast);
                    // Sum is the first tariff's price times a quantity of 1, so a price of "1500"
                    // gives "1500"; the price text must be a plain integer for Integer.valueOf.
                    Log.w("RentCar_OrderRows[0][Sum]", "" + Integer.valueOf(itemAuto.itemsRentTariff.get(0).coast) * 1);
                    Log.w("RentCar_OrderRows[0][VATRate]", 0 + "");
                    Log.w("RentCar_OrderRows[0][VATSum]", 0 + "");
                    Log.w(ActivitySberPayment.class.getSimpleName(), "* Без купона");
                    Log.w("RentCar_OrderRows[0][Discount]", "0");
                    Log.w("RentCar_OrderRows[0][SumDiscount]", 0 + "");
                    Log.w("RentCar_OrderRows[0][SumTotal]", 0 + "");
                    Log.w(ActivitySberPayment.class.getSimpleName(), "* Депозит");
                    Log.w("RentCar_OrderRows[0][Deposit]", itemAuto.deposite);

                    // The empty-valued first parameter names the action for the shared api.php
                    // endpoint, in the same way OrderPaid does in sendOrderPaid.
                    params.add(new Param("RentCar_Order", ""));
                    params.add(new Param("WebRefernceID", ""));
                    params.add(new Param("UIDCar", itemAuto.uid));
                    // Customer details come from values stored by Function under the profile keys.
                    params.add(new Param("PhoneNumber", function.getStringResource(ActivitySberPayment.this, Function.KEY_PHONE)));
                    params.add(new Param("TypeCustomer", ""));
                    params.add(new Param("CustomerID", ""));
                    params.add(new Param("ConsentProcessingPersonalData", "1"));
                    params.add(new Param("Name", function.getStringResource(ActivitySberPayment.this, Function.KEY_NAME)));
                    params.add(new Param("MiddleName", function.getStringResource(ActivitySberPayment.this, Function.KEY_PATRONYMIC)));
                    params.add(new Param("LastName", function.getStringResource(ActivitySberPayment.this, Function.KEY_LASTNAME)));
                    params.add(new Param("INN", ""));
                    params.add(new Param("KPP", ""));
                    params.add(new Param("CardNumber", ""));
                    params.add(new Param("Bounty", "0"));
                    // Sent as yyyy-MM-ddTHH:mm:ss with the fixed 09:00:00 time, for example
                    // "…-03-05T09:00:00".
                    params.add(new Param("DataStart", startYear + "-" + startMonth + "-" + startDay + "T" + startHour + ":" + startMinute + ":" + startSecond));
                    params.add(new Param("DataEnd", endYear + "-" + endMonth + "-" + endDay + "T" + endHour + ":" + endMinute + ":" + endSecond));
                    params.add(new Param("Email", function.getStringResource(ActivitySberPayment.this, Function.KEY_EMAIL)));
                    params.add(new Param("Comment", ""));
                    params.add(new Param("Source", "app"));
                    // Only the first tariff of the chosen car is booked; findRentCar guarantees
                    // the list is non-empty.
                    params.add(new Param("RentCar_OrderRows[0][UIDService]", itemAuto.itemsRentTariff.get(0).uid));
                    params.add(new Param("RentCar_OrderRows[0][Quantity]", 1 + ""));
                    params.add(new Param("RentCar_OrderRows[0][Price]", itemAuto.itemsRentTariff.get(0).coast));
                    params.add(new Param("RentCar_OrderRows[0][Sum]", "" + Integer.valueOf(itemAuto.itemsRentTariff.get(0).coast) * 1));
                    // VAT, discount, total and deposit rows are all sent as zero.
                    params.add(new Param("RentCar_OrderRows[0][VATRate]", "0"));
                    params.add(new Param("RentCar_OrderRows[0][VATSum]", "0"));
                    params.add(new Param("RentCar_OrderRows[0][UIDDiscount]", ""));
                    params.add(new Param("RentCar_OrderRows[0][Discount]", "0"));
                    params.add(new Param("RentCar_OrderRows[0][SumDiscount]", "0"));
                    params.add(new Param("RentCar_OrderRows[0][SumTotal]", "0"));
                    params.add(new Param("RentCar_OrderRows[0][Deposit]", "0"));

                    final String answerRequest = function.postRequest(
                            "https://app.rental-service.example/api.php", params);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            parseData(
                                    "Отправление заяви на аренду",
                                    answerRequest);
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * Reads the booking answer: Status "OK" leads to sendOrderPaid(0), and any other status to
     * sendOrderPaid(1) with the server's Comment. A malformed answer shows an error dialog, and
     * then the payment is not confirmed.
     */
    private void parseData(String title, String answerRequest) {
        Log.w("Парсинг", title);
        Log.w("Результат", answerRequest);
        if (answerRequest.equals("Ошибка при выполнении пост запроса")) {
            llProgress.setVisibility(View.GONE);
            llData.setVisibility(View.VISIBLE);

            showMessage(
                    1,
                    "Ошибка работы с сервером",
                    "Проблемы при выполнении запроса");
        } else {
            try {
                // Visibility is restored before parsing so the screen is usable even if parsing
                // throws.
                llProgress.setVisibility(View.GONE);
                llData.setVisibility(View.VISIBLE);

                JSONObject jData = new JSONObject(answerRequest);

                String status = jData.getString("Status");
                if (status.equals("OK")) {
                    sendOrderPaid(0, "");
                } else {
                    // A non-OK answer must carry Comment; if it is missing, getString throws and
                    // the error dialog replaces the rejection path.
                    String comment = jData.getString("Comment");
                    sendOrderPaid(1, comment);
                }
            } catch (Exception e) {
                e.printStackTrace();
                llProgress.setVisibility(View.GONE);
                llData.setVisibility(View.VISIBLE);

                showMessage(
                        1,
                        "Ошибка работы с сервером",
                        "Проблемы при отправлении заявки");
            }
        }
    }

    /**
     * Tells the server that the document's payment went through, passing the event, sum and order
     * id, then lets parseSendOrderPaid show the outcome. type and comment are only carried through
     * to the parser: 0 means booked, 1 means the booking was refused, 2 means no car was found.
     */
    private void sendOrderPaid(final int type, final String comment) {
        if (CheckInternet()) {
            llProgress.setVisibility(View.VISIBLE);
            llData.setVisibility(View.GONE);

            new Thread(new Runnable() {
                @Override
                public void run() {
                    final ArrayList<Param> params = new ArrayList<>();

                    params.add(new Param("OrderPaid", ""));
                    // The document's event identifies the request being paid; the same value keys
                    // the duplicate-payment record.
                    params.add(new Param("WebRefernceID", itemDocument.event));
                    // The sum is sent as the original text from the intent, without reformatting.
                    params.add(new Param("SalesReceipt", "false"));
                    params.add(new Param("Sum", requestCoast));
                    params.add(new Param("PaymentId", orderId));

                    final String answerRequest = function.postRequest(
                            "https://app.rental-service.example/api.php", params);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            parseSendOrderPaid(
                                    "Подтверждение регистрации",
                                    answerRequest,
                                    type,
                                    comment);
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * Shows the final outcome once the server accepts the payment confirmation; the failure
     * dialogs replace the type-based message.
     */
    private void parseSendOrderPaid(String title, String answerRequest, int type, String comment) {
        Log.w(ActivitySberPayment.class.getSimpleName() + " - parseSendOrderPaid(), " + title, answerRequest);
        if (answerRequest.equals("Ошибка при выполнении пост запроса")) {
            llProgress.setVisibility(View.GONE);
            llData.setVisibility(View.VISIBLE);

            showMessage(
                    1,
                    "Ошибка работы с сервером",
                    "Проблемы при выполнении запроса");
        } else {
            try {
                llProgress.setVisibility(View.GONE);
                llData.setVisibility(View.VISIBLE);

                // the response must hold both fields, otherwise the error message is shown
                JSONObject jData = new JSONObject(answerRequest);
                jData.getString("OrderStatus");
                jData.getString("Comment");

                // Type 2 has no branch because findRentCar already showed its warning before
                // calling sendOrderPaid.
                if (type == 0) {
                    showMessage(
                            0,
                            "Успех",
                            "Автомобиль забронирован с " + startDay + "." + startMonth + "." + startYear + " по " + endDay + "." + endMonth + "." + endYear);
                } else if (type == 1) {
                    // The server's comment is appended to the rejection text as it came back from
                    // parseData.
                    showMessage(
                            2,
                            "Бронирование отклонено",
                            "Дата " + startDay + "." + startMonth + "." + startYear + " по " + endDay + "." + endMonth + "." + endYear + " занята. Т.к. автомобиль зарезервирован вам нужно его вернуть. " + comment);
                }
            } catch (Exception e) {
                e.printStackTrace();
                llProgress.setVisibility(View.GONE);
                llData.setVisibility(View.VISIBLE);

                showMessage(
                        1,
                        "Ошибка работы с сервером",
                        "Проблемы при фиксировании оплаты");
            }
        }
    }

    /**
     * Appends the current document, its vin, the sum and tomorrow's date as dd.MM.yyyy;
     * saveSendItemDocument must follow for the record to survive.
     */
    public void addSaveSendItemDocument() {
        saveItemDocuments.add(new ItemSaveDocument(
                itemDocument.event,
                itemDocument.vin,
                requestCoast,
                startDay + "." + startMonth + "." + startYear));
    }

    /**
     * Stores the whole list as one string, with records joined by the marker "SaveItemDocument":
     * records A and B become A + "SaveItemDocument" + B, with no marker after the last.
     */
    private void saveSendItemDocument() {
        if (saveItemDocuments.size() > 0) {
            StringBuilder stringBuilder = new StringBuilder();

            for (int i = 0; i < saveItemDocuments.size(); i++) {
                stringBuilder.append(saveItemDocuments.get(i).toString());
                if (i != saveItemDocuments.size() - 1) {
                    stringBuilder.append("SaveItemDocument");
                }
            }

            function.setStringResource(
                    this,
                    Function.KEY_SAVE_SEND_ITEM_DOCUMENT,
                    stringBuilder.toString());
        } else {
            // An empty list is stored as the text "false", which loadSendItemDocument reads as "no
            // records".
            function.setStringResource(
                    this,
                    Function.KEY_SAVE_SEND_ITEM_DOCUMENT,
                    "false");
        }
    }

    /**
     * Rebuilds saveItemDocuments from storage by splitting on the same marker saveSendItemDocument
     * writes, so two joined records give two ItemSaveDocument objects.
     */
    private void loadSendItemDocument() {
        // Starts from an empty list so that a repeated load does not duplicate records.
        saveItemDocuments = new ArrayList<>();
        if (!function.getStringResource(this, Function.KEY_SAVE_SEND_ITEM_DOCUMENT).equals("false")) {
            String[] strings = function.getStringResource(
                    this,
                    Function.KEY_SAVE_SEND_ITEM_DOCUMENT).split("SaveItemDocument");
            for (int i = 0; i < strings.length; i++) {
                saveItemDocuments.add(new ItemSaveDocument(strings[i]));
                Log.w("saveItemDocuments", saveItemDocuments.get(saveItemDocuments.size() - 1).toString());
            }
        }
    }

    /**
     * Returns true when any record has the current event and the same dd.MM.yyyy start date; the
     * same event with a different start date is allowed, as is a different event on the same date.
     */
    private boolean checkSendItemDocument() {
        for (int i = 0; i < saveItemDocuments.size(); i++) {
            if (saveItemDocuments.get(i).eventId.equals(itemDocument.event)) {
                if (saveItemDocuments.get(i).date.equals(startDay + "." + startMonth + "." + startYear)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Loads the payment form with JavaScript enabled, because the success check reads the page
     * through evaluateJavascript. When offline, it hides the web area instead.
     */
    private void getData() {
        if (CheckInternet()) {
            llAll.setVisibility(View.VISIBLE);

            webView.getSettings().setJavaScriptEnabled(true); // включаем поддержку JavaScript
            webView.getSettings().setBuiltInZoomControls(false);
            // Creating MyWebViewClient shows its loading dialog at once, before the first page
            // starts.
            webView.setWebViewClient(new MyWebViewClient());
            webView.loadUrl(formUrl);
        } else {
            llAll.setVisibility(View.GONE);
        }
    }

    /**
     * Asks whether to leave the payment. type only chooses the icon (0 delete, 1 warning, 2
     * document), and the text is fixed.
     */
    public void showMaessageBtn(final int type) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ActivitySberPayment.this);
        View customLayout = getLayoutInflater().inflate(R.layout.alert_dialog_btns, null);

        ImageView ivDelete = customLayout.findViewById(R.id.ivDelete);
        ImageView ivWarning = customLayout.findViewById(R.id.ivWarning);
        ImageView ivDocument = customLayout.findViewById(R.id.ivDocument);
        switch (type) {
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
        tvTitle.setText("Завершение оплаты");

        TextView tvMessage = customLayout.findViewById(R.id.tvMessage);
        tvMessage.setText("Вы хотите завершить оплату и вернуться назад?");

        LinearLayout btnNo = customLayout.findViewById(R.id.btnNo);
        LinearLayout btnYes = customLayout.findViewById(R.id.btnYes);

        builder.setView(customLayout);
        final AlertDialog finalAlert = builder.create();
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finalAlert.cancel();
            }
        });

        // Finishes with RESULT_OK if the success page was seen and RESULT_CANCELED otherwise, so
        // the caller can tell a paid document from an abandoned one.
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isEnd) {
                    setResult(RESULT_OK);
                } else {
                    setResult(RESULT_CANCELED);
                }
                finish();
                finalAlert.cancel();
            }
        });
        finalAlert.show();
    }

    /**
     * Resets twelve stored keys of the last photo report to "false", the same text used elsewhere
     * to mean "nothing stored", then logs each value read back. It runs only after a successful
     * payment.
     */
    private void clearLastPhotoReport() {
        function.setStringResource(this, Function.KEY_HAS_SAVE, "false");
        function.setStringResource(this, Function.KEY_IS_SEND, "false");
        function.setStringResource(this, Function.KEY_IS_SHOW_HELP_CHECK_LIST, "false");
        function.setStringResource(this, Function.KEY_ITEM_DOCUMENT, "false");
        function.setStringResource(this, Function.KEY_DATE, "false");
        function.setStringResource(this, Function.KEY_TIME, "false");
        function.setStringResource(this, Function.KEY_NUM_SECTION, "false");
        function.setStringResource(this, Function.KEY_UID_SECTION, "false");
        function.setStringResource(this, Function.KEY_NAME_SECTION, "false");
        function.setStringResource(this, Function.KEY_CURRENT_ADD_ITEMS, "false");
        function.setStringResource(this, Function.KEY_ALL_ITEMS_PHOTO_REPORT, "false");
        function.setStringResource(this, Function.KEY_IS_SHOW_HELP_SEND_DATA, "false");

        Log.w(ActivitySberPayment.class.getSimpleName(), "Отчистка последнего фотоотчета");
        Log.w("KEY_HAS_SAVE", function.getStringResource(this, Function.KEY_HAS_SAVE));
        Log.w("KEY_IS_SEND", function.getStringResource(this, Function.KEY_IS_SEND));
        Log.w("KEY_IS_SHOW_HELP_CHECK_LIST", function.getStringResource(this, Function.KEY_IS_SHOW_HELP_CHECK_LIST));
        Log.w("KEY_ITEM_DOCUMENT", function.getStringResource(this, Function.KEY_ITEM_DOCUMENT));
        Log.w("KEY_DATE", function.getStringResource(this, Function.KEY_DATE));
        Log.w("KEY_TIME", function.getStringResource(this, Function.KEY_TIME));
        Log.w("KEY_NUM_SECTION", function.getStringResource(this, Function.KEY_NUM_SECTION));
        Log.w("KEY_UID_SECTION", function.getStringResource(this, Function.KEY_UID_SECTION));
        Log.w("KEY_NAME_SECTION", function.getStringResource(this, Function.KEY_NAME_SECTION));
        Log.w("KEY_CURRENT_ADD_ITEMS", function.getStringResource(this, Function.KEY_CURRENT_ADD_ITEMS));
        Log.w("KEY_ALL_ITEMS_PHOTO_REPORT", function.getStringResource(this, Function.KEY_ALL_ITEMS_PHOTO_REPORT));
        Log.w("KEY_IS_SHOW_HELP_SEND_DATA", function.getStringResource(this, Function.KEY_IS_SHOW_HELP_SEND_DATA));
    }

    /**
     * Shows a one-button dialog. type chooses the icon (0 positive, 1 negative, 2 warning); any
     * other value leaves the icons as the layout defines them.
     */
    private void showMessage(int type, String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ActivitySberPayment.this);
        View customLayout = getLayoutInflater().inflate(R.layout.alert_dialog_btn, null);

        ImageView ivPositive = customLayout.findViewById(R.id.ivPositive);
        ImageView ivNegative = customLayout.findViewById(R.id.ivNegative);
        ImageView ivWarning = customLayout.findViewById(R.id.ivWarning);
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

        TextView tvTitle = customLayout.findViewById(R.id.tvTitle);
        tvTitle.setText(title);

        TextView tvMessage = customLayout.findViewById(R.id.tvMessage);
        tvMessage.setText(message);

        LinearLayout btnOk = customLayout.findViewById(R.id.btnOk);

        builder.setView(customLayout);
        // The OK button only cancels the dialog; no caller chains further work to it.
        final AlertDialog finalAlert = builder.create();
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finalAlert.cancel();
            }
        });
        finalAlert.show();
    }

    /**
     * True when the finished page has the same host and scheme as the form, compared without
     * regard to letter case; a form address without a host or scheme never matches. The path is
     * ignored, so any page on that host counts.
     */
    private boolean isPaymentPage(String url) {
        Uri page = Uri.parse(url);
        Uri form = Uri.parse(formUrl);
        return form.getHost() != null
                && form.getHost().equalsIgnoreCase(page.getHost())
                && form.getScheme() != null
                && form.getScheme().equalsIgnoreCase(page.getScheme());
    }

    /**
     * Returns whether the device is online and, when not, shows the warning itself, so callers
     * just skip their work.
     */
    private boolean CheckInternet() {
        if (function.isOnline(this)) {
            return true;
        } else {
            showMessage(
                    2,
                    "Отсутствует подключение к интернету",
                    "Восстановите соединение и повторите действие еще раз");
            return false;
        }
    }

    /**
     * Examines the captured page markup for the payment success text; MyWebViewClient calls it
     * directly with the decoded HTML.
     */
    class MyJavaScriptInterface {
        @JavascriptInterface
        @SuppressWarnings("unused")
        public void processHTML(String html) {
            htmlForSearch = html;
            Log.w("htmlForSearch", htmlForSearch);
            // the success page may finish loading more than once; it is handled once
            if (htmlForSearch.contains("Оплата заказа выполнена успешно") && !isEnd) {
                // Posting to the UI thread keeps the view changes and the start of the network
                // chain on the main thread, whatever thread calls processHTML.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Set before anything else so that another capture arriving during the
                        // chain does not start it again.
                        isEnd = true;
                        // The record is added and saved before the car lookup, so a repeat payment
                        // for the same event and date is blocked even if booking later fails.
                        addSaveSendItemDocument();
                        saveSendItemDocument();
                        clearLastPhotoReport();
                        getAutoData();
                    }
                });
            }
        }
    }

    /**
     * Back sends the whole task to the background instead of closing the activity, so the payment
     * is not lost; the cancel dialog is the way out.
     */
    @Override
    public void onBackPressed() {
        moveTaskToBack(true);
    }

    /**
     * Keeps all navigation inside the WebView, shows a loading dialog while pages load, and after
     * each page on the form's host fetches its HTML for the success check.
     */
    private class MyWebViewClient extends WebViewClient {
        /**
         * Created and shown as soon as the client is built; onPageStarted shows it again and
         * onPageFinished dismisses it.
         */
        public ProgressDialog pd = ProgressDialog.show(ActivitySberPayment.this, "",
                "Загрузка...", true);

        /**
         * Load errors only show a toast with the description; the page flow and the loading dialog
         * are left as they are.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Toast.makeText(ActivitySberPayment.this, description, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            pd.show();
        }

        /**
         * Each finished page dismisses the dialog; only pages on the form's host and scheme are
         * read, so the success text is searched only there.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            Log.w("URL", url);
            try {
                pd.dismiss();
                if (isPaymentPage(url)) {
                    // The script returns the document's inner markup wrapped in html tags, so the
                    // success text can be searched anywhere on the page.
                    webView.evaluateJavascript(
                            "'<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>'",
                            new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String value) {
                                    try {
                                        // evaluateJavascript delivers the result as a JSON string
                                        // literal with quotes and escapes; wrapping it in brackets
                                        // and reading element 0 turns it back into plain markup,
                                        // so an escaped quote arrives as a real quote.
                                        String html = new JSONArray("[" + value + "]").optString(0);
                                        new MyJavaScriptInterface().processHTML(html);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Returning true after loading the address here keeps every link, including redirects from
         * the payment provider, inside this WebView, where onPageFinished can inspect it.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }
}
