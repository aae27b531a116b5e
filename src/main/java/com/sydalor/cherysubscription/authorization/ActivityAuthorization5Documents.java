/*
 * Lets the user build a list of contract cards and hand them back to the calling screen. Tapping
 * Add opens a VIN search dialog. The search text is posted to the server on a worker thread, and
 * the reply is parsed on the UI thread into a pick list. Choosing a VIN opens a form for contract
 * number (typed or barcode-scanned), car name, date and VIN, and a valid form adds a card to the
 * ListView. Next joins the cards into one string, stores it through function and finishes with
 * RESULT_OK. The dialogs pass data to each other through fields such as addVinAfterSearch,
 * etSearchVin, etAddEventId and deleteItemDocumentIndex.
 */
package com.sydalor.cherysubscription.authorization;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.sydalor.cherysubscription.R;
import com.sydalor.cherysubscription.adapters.AdapterItemDocument;
import com.sydalor.cherysubscription.adapters.AdapterItemListView;
import com.sydalor.cherysubscription.api.Function;
import com.sydalor.cherysubscription.api.Param;
import com.sydalor.cherysubscription.items.ItemAkppCost;
import com.sydalor.cherysubscription.items.ItemDocument;

import java.io.ByteArrayInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Acts as click listener for the Add and Next buttons, and as the adapter's callback for the
 * choose and delete actions on each row.
 */
public class ActivityAuthorization5Documents extends AppCompatActivity implements View.OnClickListener, AdapterItemDocument.OnCallbackListener{

    /**
     * Bound by ButterKnife.bind in onCreate, so none of these views may be touched before that
     * call.
     */
    @BindView(R.id.llAddDocument) LinearLayout llAddDocument;
    @BindView(R.id.llNext) LinearLayout llNext;
    @BindView(R.id.lvDocuments) ListView lvDocuments;
    /**
     * llProgress and llData are always toggled as a pair: progress shown and data hidden while a
     * request runs, and the reverse when its result is handled.
     */
    @BindView(R.id.llProgress) LinearLayout llProgress;
    @BindView(R.id.llData) LinearLayout llData;

    /**
     * Kept in a field so the item-click callback created before the dialog is built can still
     * close it.
     */
    private AlertDialog alertList;

    /**
     * The adapter's backing list; after each add or remove, notifyDataSetChanged must follow for
     * the ListView to update.
     */
    private ArrayList<ItemDocument> itemsDocument;
    private AdapterItemDocument adapterItemDocument;

    /**
     * Stays -1 until onDeleteItemClick sets it; the delete dialog reads it for both its message
     * and the removal, so it must be set before that dialog opens.
     */
    private int deleteItemDocumentIndex = -1;
    private int changeItemDocumentIndex = -1;
    /**
     * The VIN picked from the search results, used to pre-fill the VIN field of the add form.
     */
    private String addVinAfterSearch = "";
    private String addAkpp = "";
    private String addMarkModel = "";

    /**
     * Each flag is true while a dot is still due after the day (index 1) or the month (index 4) in
     * the date field; addNewItemDocumentsInList resets both for each new form.
     */
    private boolean isAddDotAfterDay = true;
    private boolean isAddDotAfterMonth = true;

    /**
     * Held as fields because the worker thread in sendRequest reads etSearchVin, and
     * onActivityResult writes the scanned code into etAddEventId.
     */
    private EditText etSearchVin, etAddEventId;
    /**
     * Replaced on each VIN search result and handed to the pick-list dialog.
     */
    private ArrayList<String> items = new ArrayList<>();
    /**
     * Filled with one entry per tariff element by parseAkppCost.
     */
    ArrayList<ItemAkppCost> itemsSite = new ArrayList<>();

    private Function function = new Function();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authorization_5_documents);
        getSupportActionBar().setElevation(0);

        if(getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // Must run after setContentView so the bound views exist in the inflated layout.
        ButterKnife.bind(this);

        llAddDocument.setOnClickListener(this);
        // Next stays hidden until at least one card has been added, so an empty list cannot be
        // confirmed.
        llNext.setVisibility(View.GONE);
        llNext.setOnClickListener(this);

        itemsDocument = new ArrayList<>();
        adapterItemDocument = new AdapterItemDocument(this, itemsDocument);
        adapterItemDocument.setCallbackListener(this);
        lvDocuments.setAdapter(adapterItemDocument);
        lvDocuments.setOverscrollFooter(new ColorDrawable(Color.TRANSPARENT));
        // The list is hidden while it is empty; the add path shows it again.
        lvDocuments.setVisibility(View.GONE);
    }


    @Override
    public void onClick(View v){
        switch(v.getId()) {

            case R.id.llAddDocument:
                searchVin();
                break;
            case R.id.llNext:
                // Saving happens before setResult and finish, so the caller can read the stored
                // cards as soon as it sees RESULT_OK.
                saveItemsDocument();
                setResult(RESULT_OK);
                finish();
                break;
        }
    }

    /**
     * Joins each card's toString with "|" between entries and none at the end; three cards give
     * "a|b|c". An empty list writes nothing, so any earlier stored values are left as they are.
     */
    private void saveItemsDocument() {
        if (itemsDocument.size() > 0) {
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < itemsDocument.size(); i++) {
                stringBuilder.append(itemsDocument.get(i).toString());
                if (i != itemsDocument.size() - 1) {
                    stringBuilder.append("|");
                }
            }
            // The flag is written first, then the joined string.
            function.setStringResource(this, Function.KEY_HAS_DOCUMENTS, "true");
            function.setStringResource(this, Function.KEY_ALL_DOCUMENTS, stringBuilder.toString());

            // Reads both keys back and logs them to show what was stored.
            Log.w("ActivityAuthorization5Documents", "Проверка сохраненных карточек документов");
            Log.w("KEY_HAS_DOCUMENTS", function.getStringResource(this, Function.KEY_HAS_DOCUMENTS));
            Log.w("KEY_ALL_DOCUMENTS", function.getStringResource(this, Function.KEY_ALL_DOCUMENTS));
        }
    }

    /**
     * row picks the one icon to show: 0 positive, 1 negative, 2 warning; any other value leaves
     * the icons as the layout defines them.
     */
    private void showMessage(int row, String title, String message){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        View dialogView = getLayoutInflater().inflate(R.layout.alert_dialog_btn, null);
        ImageView ivPositive = dialogView.findViewById(R.id.ivPositive);
        ImageView ivNegative = dialogView.findViewById(R.id.ivNegative);
        ImageView ivWarning = dialogView.findViewById(R.id.ivWarning);

        switch(row){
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

        TextView tvTitle = dialogView.findViewById(R.id.tvTitle);
        tvTitle.setText(title);
        TextView tvMessage = dialogView.findViewById(R.id.tvMessage);
        tvMessage.setText(message);
        LinearLayout btnOk = dialogView.findViewById(R.id.btnOk);

        builder.setView(dialogView);
        AlertDialog finalAlert = builder.create();
        // The OK button is the layout's own view, so it closes the dialog through the AlertDialog
        // created just above.
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finalAlert.cancel();
            }
        });
        finalAlert.show();
    }


    /**
     * row picks the icon as in showMessage (0 delete, 1 warning, 2 document); the message names
     * the car of the card at deleteItemDocumentIndex.
     */
    public void showMaessageBtnDeleteItemDocument(int row){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        View dialogView = getLayoutInflater().inflate(R.layout.alert_dialog_btns, null);
        ImageView ivDelete = dialogView.findViewById(R.id.ivDelete);
        ImageView ivWarning = dialogView.findViewById(R.id.ivWarning);
        ImageView ivDocument = dialogView.findViewById(R.id.ivDocument);

        switch(row){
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

        TextView tvTitle = dialogView.findViewById(R.id.tvTitle);
        tvTitle.setText("Удаление договора");
        TextView tvMessage = dialogView.findViewById(R.id.tvMessage);
        tvMessage.setText("Вы хотите удалить договор: \n" + itemsDocument.get(deleteItemDocumentIndex).carName);
        LinearLayout btnNo = dialogView.findViewById(R.id.btnNo);
        LinearLayout btnYes = dialogView.findViewById(R.id.btnYes);

        builder.setView(dialogView);
        AlertDialog finalAlert = builder.create();
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finalAlert.cancel();
            }
        });
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes by the index stored when delete was tapped; No closes the dialog and
                // leaves the list unchanged.
                itemsDocument.remove(deleteItemDocumentIndex);
                adapterItemDocument.notifyDataSetChanged();

                // When the last card is gone, both the list and Next are hidden, so Next again
                // needs at least one card.
                if (itemsDocument.size() > 0) {
                } else {
                    lvDocuments.setVisibility(View.GONE);
                    llNext.setVisibility(View.GONE);
                }
                finalAlert.cancel();
            }
        });
        finalAlert.show();
    }

    /**
     * Not cancelable, so only Cancel or a successful Search closes it, and both of those also hide
     * the keyboard.
     */
    private void searchVin() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        View dialogView = getLayoutInflater().inflate(R.layout.alert_dialog_search_vin, null);

        builder.setCancelable(false);
        TextView tvTitle = dialogView.findViewById(R.id.tvTitle);
        tvTitle.setText("Поиск нужного вина автомобиля");
        TextView tvMessage = dialogView.findViewById(R.id.tvMessage);
        tvMessage.setText("Укажите в поле Vin часть вина автомобиля, который вы хотите найти, например 4 символа и нажмите кнопку Поиск");

        etSearchVin = dialogView.findViewById(R.id.etVin);
        etSearchVin.requestFocus();
        final InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        if(imm!=null) {
            // Shows the keyboard for the focused VIN field as the dialog opens.
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
        etSearchVin.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String vinText = s.toString();
                // setText fires this watcher again with the uppercased text. That nested pass
                // takes the else branch and leaves the text alone, so the loop stops after one
                // round.
                if (!vinText.equals(vinText.toUpperCase())) {
                    vinText = vinText.toUpperCase();
                    etSearchVin.setText(vinText);
                    etSearchVin.setSelection(etSearchVin.getText().length());
                }
                // At 17 characters, the full VIN length, the keyboard is toggled. Toggling hides
                // it while it is shown. After setText the nested pass has toggled it already.
                else if (vinText.length() == 17) {
                    if(imm!=null) {
                        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                    }
                }
            }
        });

        LinearLayout btnNo = dialogView.findViewById(R.id.btnNo);
        LinearLayout btnYes = dialogView.findViewById(R.id.btnYes);

        builder.setView(dialogView);
        AlertDialog finalAlert = builder.create();
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imm.hideSoftInputFromWindow(etSearchVin.getWindowToken(), 0);
                finalAlert.cancel();
            }
        });
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any non-empty fragment is accepted. sendRequest reads the text from the
                // etSearchVin field on its worker thread, so the field must hold this dialog's
                // edit text.
                if (etSearchVin.getText().toString().length() > 0) {
                    sendRequest(0);
                    imm.hideSoftInputFromWindow(etSearchVin.getWindowToken(), 0);
                    finalAlert.cancel();
                } else {
                    // The dialog stays open after this error so the user can type a fragment.
                    showMessage(1, "Ошибка ввода данных", "Не указан вин автомобиля");
                }
            }
        });
        finalAlert.show();
    }

    /**
     * Shows the progress view, fetches the tariff XML off the UI thread, then hands the text to
     * parseAkppCost on the UI thread.
     */
    public void getAkppCost(){
        llProgress.setVisibility(View.VISIBLE);
        llData.setVisibility(View.GONE);

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                final ArrayList<String> items = new ArrayList<String>();
                final String answerJson = function.getRequest("https://api.example/Apptariffes.xml");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The progress and data views are switched back inside parseAkppCost, not
                        // here.
                        parseAkppCost("Получение цен на акпп", answerJson);
                    }
                });
            }
        });
        thread.start();
    }

    /**
     * Hides progress first, then reads the name and price attributes of each tariff element into
     * itemsSite, with an empty middle field. Bad XML or a missing attribute throws, and the catch
     * shows an error dialog.
     */
    public void parseAkppCost(final String requestName, String answerJson){
        Log.w("ActivityAuthorization5Documents - parseAkppCost(), " + requestName, answerJson);

        llProgress.setVisibility(View.GONE);
        llData.setVisibility(View.VISIBLE);

        try{

            DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
            // Disallow DOCTYPE declarations so external entities cannot be resolved
            try {
                docBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException ignored) {
            }
            // getBytes uses the platform default charset to turn the reply back into bytes for the
            // parser.
            Document document = docBuilderFactory.newDocumentBuilder().parse(new ByteArrayInputStream(answerJson.getBytes()));

            NodeList nodeList = document.getElementsByTagName("tariff");
            // Cleared before the loop so a repeated fetch replaces the tariffs instead of
            // appending to them.
            itemsSite.clear();
            for(int i=0; i<nodeList.getLength(); i++){
                String name = nodeList.item(i).getAttributes().getNamedItem("name").getNodeValue();
                String price = nodeList.item(i).getAttributes().getNamedItem("price").getNodeValue();
                Log.w(i+"", name + " - " + price);

                itemsSite.add(new ItemAkppCost(name, "", price));
            }


        }catch(Exception e){
            e.printStackTrace();

            llProgress.setVisibility(View.GONE);
            showMessage(1, "Ошибка работы с сервером", "Проблемы при получении списка сайтов");
        }
    }

    /**
     * When CheckInternet fails, it has already shown the warning dialog, and no request or
     * progress view is started.
     */
    public void sendRequest(final int row){

        if(CheckInternet()){

            llProgress.setVisibility(View.VISIBLE);
            llData.setVisibility(View.GONE);

            Thread threadPost = new Thread(new Runnable() {
                public void run() {

                    ArrayList<Param> params = new ArrayList<Param>();
                    String answerRequest = "";
                    String requestName = "";
                    String url = "";

                    // row selects the request: 0 posts the VIN fragment with the SearchVINs action
                    // and Invoice set to false.
                    switch(row){
                        case 0:
                            params.add(new Param("SearchVINs", ""));
                            params.add(new Param("VIN", etSearchVin.getText().toString()));
                            params.add(new Param("Invoice", "false"));
                            requestName = "Поиск винов";
                            url = "https://api.example/api.php";
                            break;
                        case 1:
                            break;

                    }

                    // A blocking call, which is why it runs on this worker thread and not the UI
                    // thread.
                    answerRequest = function.postRequest(url, params);

                    // Copied into final locals so the UI-thread Runnable can capture them.
                    final String finalAnswerRequest = answerRequest;
                    final String finalRequestName = requestName;
                    // parseRequestData changes views, so it is posted back to the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            parseRequestData(row, finalRequestName, finalAnswerRequest);
                        }
                    });
                }
            });
            threadPost.start();
        }
    }

    /**
     * For row 0 the reply carries a VIN key holding either one string or an array of strings;
     * isJsonObject decides which by the character after the key. For example, {"VIN":"ABC"} gives
     * one item and {"VIN":["A","B"]} gives two.
     */
    public void parseRequestData(int row, String requestName, String answerJson){
        Log.w("ActivityAuthorization5Documents - parseRequestData(), " + requestName, answerJson);

        switch(row) {
            case 0:

                try {
                    // A fresh list each time, so the pick-list dialog keeps the exact list it was
                    // opened with.
                    items = new ArrayList<>();
                    boolean isObject = isJsonObject(answerJson, "\"VIN\":");
                    JSONObject jsonObject = new JSONObject(answerJson);
                    if (isObject) {

                        String vin = jsonObject.getString("VIN");
                        items.add(vin);

                    } else {

                        JSONArray jsonArray = jsonObject.getJSONArray("VIN");

                        for (int i = 0; i < jsonArray.length(); i++) {
                            String vin = jsonArray.getString(i);
                            items.add(vin);
                        }
                    }

                    // The list dialog is opened before progress is hidden; both steps run in the
                    // same UI-thread pass.
                    showAlertDialogListWhatAuto(items);
                    llProgress.setVisibility(View.GONE);
                    llData.setVisibility(View.VISIBLE);


                }catch(Exception e){
                    // Any parse or JSON error restores the data view and reports failure; no list
                    // dialog is shown.
                    e.printStackTrace();
                    llProgress.setVisibility(View.GONE);
                    llData.setVisibility(View.VISIBLE);
                    showMessage(1, "Ошибка работы с сервером", "Проблемы при получении списка винов");
                }

                break;
            case 1:

                break;

        }
    }

    /**
     * Tapping a row stores that VIN, opens the add form, then closes this list, so the form opens
     * already filled with the chosen VIN.
     */
    private void showAlertDialogListWhatAuto(final ArrayList<String> items){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = getLayoutInflater().inflate(R.layout.alert_dialog_list_what_autho, null);
        builder.setCancelable(true);

        ListView listView = dialogView.findViewById(R.id.lvWhatAutho);
        AdapterItemListView adapter = new AdapterItemListView(this, items);
        adapter.setCallbackListener(new AdapterItemListView.OnCallbackListener() {
            @Override
            public void onItemClickEvent(int whichItemClick) {
                addVinAfterSearch = items.get(whichItemClick);
                addNewItemDocumentsInList();

                alertList.cancel();
            }
        });
        listView.setAdapter(adapter);
        listView.setVisibility(View.VISIBLE);

        builder.setView(dialogView);
        alertList = builder.create();
        alertList.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // parseActivityResult returns null for results that did not come from the scanner, and
        // getContents is null when the scan was cancelled.
        super.onActivityResult(requestCode, resultCode, intent);

        // для сканера штрихкодов
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);

        if (result != null) {
            if(result.getContents() != null){
                String eventId = result.getContents();
                // etAddEventId is set in addNewItemDocumentsInList, and the scan can only start
                // from that form, so the field points at the open form's edit text.
                etAddEventId.setText(eventId);
                // Moves the cursor after the scanned code.
                if(etAddEventId.getText().toString().length() > 0) {
                    etAddEventId.setSelection(etAddEventId.getText().toString().length());
                }
            }
        }
    }

    /**
     * Not cancelable; the card is only added after the field checks in Add pass.
     */
    private void addNewItemDocumentsInList(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        View dialogView = getLayoutInflater().inflate(R.layout.alert_dialog_add_document, null);

        builder.setCancelable(false);
        TextView tvTitle = dialogView.findViewById(R.id.tvTitle);
        tvTitle.setText("Добавление договора");
        TextView tvMessage = dialogView.findViewById(R.id.tvMessage);
        tvMessage.setText("Укажите номер договора, название автомобиля и его вин");

        final LinearLayout llEt = dialogView.findViewById(R.id.llEt);
        ScrollView scrollView = dialogView.findViewById(R.id.scrollView);

        // Stored in the field so onActivityResult can fill it with the scanned barcode.
        etAddEventId = dialogView.findViewById(R.id.etEvent);
        LinearLayout llAddEventId = dialogView.findViewById(R.id.llAddEventId);
        llAddEventId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentIntegrator integrator = new IntentIntegrator(ActivityAuthorization5Documents.this);
                integrator.setDesiredBarcodeFormats(IntentIntegrator.ONE_D_CODE_TYPES); // "PRODUCT_CODE_TYPES" for "UPC/EAN" barcode or "QR_CODE_TYPES" for a QR code.
                integrator.setPrompt("Что бы сканировать штрихкод, поместите его в прмоугольник под красную линию");
                integrator.setBeepEnabled(true);
                integrator.initiateScan();
            }
        });

        final EditText etCarName = dialogView.findViewById(R.id.etCarName);
        final EditText etDate = dialogView.findViewById(R.id.etDate);
        final EditText etVin = dialogView.findViewById(R.id.etVin);
        // Pre-filled with the VIN picked from the search results.
        etVin.setText(addVinAfterSearch);

        // Reset so each new form starts with both dots due, whatever the last form left behind.
        isAddDotAfterDay = true;
        isAddDotAfterMonth = true;

        // Focus starts on the contract number, and the toggle shows the keyboard for it.
        etAddEventId.requestFocus();
        final InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        if(imm!=null) {
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }

        etDate.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Typing "12" with the day flag set rebuilds the text as "12." and clears the
                // flag. The nested watcher pass sees length 3 and changes nothing. If the user
                // later erases back to "12", the flag is set again, so typing "3" gives "12.3".
                String date = s.toString();

                if (date.length() >= 2) {
                    if (isAddDotAfterDay) {
                        String newStr = "";
                        for (int j = 0; j < date.length(); j++) {
                            newStr = newStr + date.charAt(j);
                            if (j == 1) {
                                newStr = newStr + ".";
                            }
                        }
                        isAddDotAfterDay = false;
                        etDate.setText(newStr);
                        etDate.setSelection(etDate.getText().toString().length());
                    } else {
                        if (date.length() == 2) {
                            isAddDotAfterDay = true;
                        }
                    }
                }
                // The same steps for the month: "12.05" becomes "12.05." once, and erasing back to
                // five characters makes the dot due again.
                if (date.length() >= 5) {
                    if (isAddDotAfterMonth) {
                        String newStr = "";
                        for (int j = 0; j < date.length(); j++) {
                            newStr = newStr + date.charAt(j);
                            if (j == 4) {
                                newStr = newStr + ".";
                            }
                        }
                        isAddDotAfterMonth = false;
                        etDate.setText(newStr);
                        etDate.setSelection(etDate.getText().toString().length());
                    } else {
                        if (date.length() == 5) {
                            isAddDotAfterMonth = true;
                        }
                    }
                }
                // Ten characters is the full dd.MM.yyyy form, so focus jumps to the VIN field;
                // requestChildFocus asks the container to bring that field into view.
                if (date.length() == 10) {
                    llEt.requestChildFocus(etVin, etVin);
                    etVin.requestFocus();
                    etVin.requestFocusFromTouch();
                }
            }
        });

        etVin.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String vinText = s.toString();
                // Same uppercase round as the search dialog: the nested pass sees uppercase text
                // and only checks the length.
                if (!vinText.equals(vinText.toUpperCase())) {
                    vinText = vinText.toUpperCase();
                    etVin.setText(vinText);
                    etVin.setSelection(etVin.getText().length());
                }
                else if (vinText.length() == 17) {
                    if(imm!=null) {
                        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                    }
                }
            }
        });

        LinearLayout btnNo = dialogView.findViewById(R.id.btnNo);
        LinearLayout btnYes = dialogView.findViewById(R.id.btnYes);

        builder.setView(dialogView);
        AlertDialog finalAlert = builder.create();
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imm.hideSoftInputFromWindow(etCarName.getWindowToken(), 0);
                finalAlert.cancel();
            }
        });
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order: all four fields filled, then the date is exactly 10
                // characters and a real calendar date, then the VIN is 17 characters. Each failure
                // shows its own message and leaves the form open.
                if(etAddEventId.getText().toString().length() > 0 && etCarName.getText().toString().length() > 0 && etDate.getText().toString().length() > 0 && etVin.getText().toString().length() > 0) {

                    if(etDate.getText().toString().length() == 10 && isDateValid(etDate.getText().toString())){
                        if(etVin.getText().toString().length() == 17){

                            // The fifth field is always "Не указано" here, and the last one takes
                            // addMarkModel as it stands.
                            itemsDocument.add(new ItemDocument(etAddEventId.getText().toString(), etCarName.getText().toString(), etDate.getText().toString(), etVin.getText().toString(), "Не указано", addMarkModel));
                            adapterItemDocument.notifyDataSetChanged();

                            // Always true after the add, so the list and Next become visible with
                            // the first card.
                            if (itemsDocument.size() > 0) {
                                lvDocuments.setVisibility(View.VISIBLE);
                                llNext.setVisibility(View.VISIBLE);
                            }
                            imm.hideSoftInputFromWindow(etCarName.getWindowToken(), 0);
                            finalAlert.cancel();
                        }else{
                            showMessage(1, "Ошибка ввода вина", "Вин автомобиля состоит из 17 символов");
                        }
                    }else{
                        showMessage(1, "Ошибка ввода даты", "Неверно указана дата");
                    }
                } else {
                    showMessage(1, "Ошибка ввода данных", "Указаны не все данные");
                }
            }
        });
        finalAlert.show();
    }

    @Override
    public void onChooseItemClick(int index) {
        // Only stores the index of the chosen row.
        changeItemDocumentIndex = index;
    }

    @Override
    public void onDeleteItemClick(int index) {
        // The index must be stored before the dialog opens, because the dialog's message and Yes
        // handler read it; row 0 shows the delete icon.
        deleteItemDocumentIndex = index;
        showMaessageBtnDeleteItemDocument(0);
    }

    /**
     * Non-lenient parsing rejects out-of-range values such as day 32 or month 13 instead of
     * rolling them over. parse can stop before the end of the text, so the caller's check for
     * exactly 10 characters matters as well.
     */
    private static boolean isDateValid(String date) {
        SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy");
        format.setLenient(false);
        try {
            format.parse(date);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Scans json for defString, dropping the collected text whenever a prefix no longer fits
     * inside defString. Once a full match is collected, it returns true if the next character is a
     * quote and false if it is '['. It also returns false when no match is found before the end.
     * {"VIN":"X"} gives true.
     */
    public boolean isJsonObject(String json, String defString){
        StringBuilder stringBuilder = new StringBuilder();
        for(int i=0; i<json.length(); i++){
            stringBuilder.append("" + json.charAt(i));

            if(stringBuilder.length() < defString.length()){
                if(!defString.contains(stringBuilder.toString())){
                    stringBuilder = new StringBuilder();
                }
            }

            if(stringBuilder.length() == defString.length()){
                if(("" + json.charAt(i+1)).equalsIgnoreCase("\"")){
                    Log.w("qqq", "Джсон объект");
                    return true;
                }else if(("" + json.charAt(i+1)).equalsIgnoreCase("[")){
                    Log.w("qqq", "Джсон массив");
                    return false;
                }
            }
        }
        Log.w("qqq", "Джсон не определено");
        return false;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow goes through onBackPressed, so it gets the same request guard.
        switch(item.getItemId()){
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Offline shows the warning-icon dialog (row 2) and returns false, so callers only need to
     * stop.
     */
    private boolean CheckInternet(){

        if(function.isOnline(this)){
            return true;
        }else{
            showMessage(2, "Отсутствует подключение к интернету", "Восстановите соединение и повторите действие еще раз");
            return false;
        }
    }

    @Override
    public void onBackPressed() {
        // While a request is running, back only shows a toast, so a reply cannot arrive after the
        // screen has closed. Otherwise the screen closes with RESULT_CANCELED and the cards are
        // not saved.
        if(llProgress.getVisibility() == View.VISIBLE){
            Toast.makeText(this, "Подождите, выполняется запрос", Toast.LENGTH_SHORT).show();
        }else{
            setResult(RESULT_CANCELED);
            finish();
        }
    }
}
