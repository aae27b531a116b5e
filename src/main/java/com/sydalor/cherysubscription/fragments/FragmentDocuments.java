/*
 * Keeps a list of contracts on screen, backed by one delimited string in app storage, and walks
 * the user through adding a contract. A partial VIN is posted to the server, the returned VIN or
 * VINs are shown as a pick list, and the chosen VIN pre-fills a form whose contract number, date
 * and VIN are checked before the entry is appended and saved. Every save writes the whole list and
 * then reloads it, so the list and its adapter are rebuilt from storage each time. Network calls
 * run on plain threads and hand their answers back to the UI thread, where llProgress and llData
 * are swapped while work is pending. A separate path downloads an XML tariff list into itemsSite,
 * and deletion asks for confirmation and is refused while only one contract remains.
 */
package com.sydalor.cherysubscription.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.sydalor.cherysubscription.R;
import com.sydalor.cherysubscription.adapters.AdapterItemDocument;
import com.sydalor.cherysubscription.adapters.AdapterItemListView;
import com.sydalor.cherysubscription.api.AppMetricaRequest;
import com.sydalor.cherysubscription.api.Function;
import com.sydalor.cherysubscription.api.MyTarget;
import com.sydalor.cherysubscription.api.Param;
import com.sydalor.cherysubscription.items.ItemAkppCost;
import com.sydalor.cherysubscription.items.ItemDocument;

import java.io.ByteArrayInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Acts as its own click listener for the add button and as the adapter's callback for choose and
 * delete taps; those callbacks only record an index, which the dialogs opened afterwards read.
 */
public class FragmentDocuments extends Fragment implements View.OnClickListener, AdapterItemDocument.OnCallbackListener {
    //Main
    @BindView(R.id.llProgress) LinearLayout llProgress;
    /**
     * llProgress and llData are toggled as a pair: progress visible while a request runs, data
     * visible once its answer is parsed.
     */
    @BindView(R.id.llData) LinearLayout llData;
    //Add document
    @BindView(R.id.llAddDocument) LinearLayout llAddDocument;

    /**
     * Hidden in onCreateView and not shown again by the code here.
     */
    @BindView(R.id.llNext) LinearLayout llNext;
    @BindView(R.id.lvDocuments) ListView lvDocuments;

    /**
     * Replaced by a fresh list on each load, so any reference to the previous list goes stale
     * after saveItemsDocument runs.
     */
    private ArrayList<ItemDocument> itemsDocument;
    private AdapterItemDocument adapterItemDocument; //адаптер - список документов

    private Function function = new Function();
    /**
     * Set by onDeleteItemClick before the confirmation dialog reads it; the initial -1 must never
     * reach itemsDocument.get or remove.
     */
    private int deleteItemDocumentIndex = -1; //индекс, для удаления документа из списка
    private int changeItemDocumentIndex = -1; //индекс, для редактирования документа в списке

    //AlertDialog - Добавление документа
    private boolean isAddDotAfterDay = true, isAddDotAfterMonth = true; //флаги - с помощью которых вставляются точки в EditText, указывающий дату документа
    /**
     * Assigned only when the add-contract dialog is built and written by onActivityResult after a
     * scan, so a scan result relies on that dialog having been opened first.
     */
    private EditText etAddEventId;
    //AlertDialog - Список автомобилей, для получения VIN-а одного авто
    private AlertDialog alertList;
    /**
     * VINs from the last search answer; parseRequestData makes a new list for each answer and
     * passes that same object to the pick-list dialog.
     */
    private ArrayList<String> items = new ArrayList<>(); //сдесь хранятся данные ответа от веб-сервиса, для заполнения ListView
    //поиск авто по Vin
    private EditText etSearchVin; //поле ввода части вина для поиска авто
    //Список тарифов
    ArrayList<ItemAkppCost> itemsSite = new ArrayList<>();
    /**
     * VIN picked from the search results; copied into the add dialog's VIN field when that dialog
     * opens.
     */
    private String addVinAfterSearch = "";
    private String addAkpp = "";
    /**
     * Passed as the last ItemDocument argument for every contract added here.
     */
    private String addMarkModel = "";

    /**
     * Binds views, wires the adapter to an empty list and hides the list; loadItemsDocument then
     * replaces both list and adapter with the stored contracts and shows the list only if it built
     * any.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_documents, container, false);
        ButterKnife.bind(this, view);
        setHasOptionsMenu(true);
        //КНОПКИ
        llAddDocument.setOnClickListener(this);
        llNext.setVisibility(View.GONE);
        //Ранее сохраненные договоры
        itemsDocument = new ArrayList<ItemDocument>();
        adapterItemDocument = new AdapterItemDocument(getActivity(), itemsDocument);
        adapterItemDocument.setCallbackListener(this);
        lvDocuments.setAdapter(adapterItemDocument);
        lvDocuments.setOverscrollFooter(new ColorDrawable(Color.TRANSPARENT));
        lvDocuments.setVisibility(View.GONE);
        loadItemsDocument();

        return view;
    }

    @Override
    public void onClick(View v) {
        // Both analytics events fire for any click before dispatch; only the add-contract button
        // has a case, and it starts the flow with the VIN search dialog.
        AppMetricaRequest.addEvent(getActivity(), AppMetricaRequest.EVENTS, AppMetricaRequest.CLICK_TO_VIEW);
        MyTarget.addEvent(getActivity(), MyTarget.EVENTS, MyTarget.CLICK_TO_VIEW);
        switch (v.getId()){
            case R.id.llAddDocument:
                searchVin();
                break;
        }
    }

    /**
     * Serialises each item with toString and joins them with '|', so a toString result containing
     * '|' would come back as extra entries when loadItemsDocument splits it. Example: items A and
     * B are stored as A|B. Nothing is written when the list is empty, which fits onDeleteItemClick
     * refusing to remove the last contract.
     */
    private void saveItemsDocument() {
        if(itemsDocument.size() > 0) {
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < itemsDocument.size(); i++) {
                stringBuilder.append(itemsDocument.get(i).toString());
                if (i != itemsDocument.size() - 1) {
                    stringBuilder.append("|");
                }
            }
            // The has-documents flag is set alongside the joined string on every save.
            function.setStringResource(getActivity(), Function.KEY_HAS_DOCUMENTS, "true");
            function.setStringResource(getActivity(), Function.KEY_ALL_DOCUMENTS, stringBuilder.toString());
            Log.w("FragmentDocuments", "Проверка сохраненных договоров");
            Log.w("KEY_HAS_DOCUMENTS", function.getStringResource(getActivity(), Function.KEY_HAS_DOCUMENTS));
            Log.w("KEY_ALL_DOCUMENTS", function.getStringResource(getActivity(), Function.KEY_ALL_DOCUMENTS));
            // Reloading rebuilds itemsDocument and the adapter from the string just stored, so the
            // screen shows the persisted form of each item rather than the in-memory objects.
            loadItemsDocument();
        }
    }

    /**
     * Splits the stored string and builds one ItemDocument per piece. Any exception while reading
     * or constructing items hides both the progress and data panes and shows a warning asking for
     * reinstall; the ListView then keeps its previous adapter because the new one is attached only
     * after the loop.
     */
    private void loadItemsDocument(){
        try {
            // split takes a regular expression, so the pipe is escaped; an unescaped '|' would
            // match the empty string and split between every character.
            String[] alldocuments = function.getStringResource(getActivity(), Function.KEY_ALL_DOCUMENTS).split("\\|");
            Log.w("FragmentDocuments", "Проверка загруженных договоров");
            itemsDocument = new ArrayList<>();
            for (int i = 0; i < alldocuments.length; i++) {
                Log.w(i+"", alldocuments[i]);
                itemsDocument.add(new ItemDocument(alldocuments[i]));
            }
            adapterItemDocument = new AdapterItemDocument(getActivity(), itemsDocument);
            adapterItemDocument.setCallbackListener(this);
            lvDocuments.setAdapter(adapterItemDocument);
            lvDocuments.setOverscrollFooter(new ColorDrawable(Color.TRANSPARENT));
            // Hidden first and shown only when at least one item was built.
            lvDocuments.setVisibility(View.GONE);
            if(itemsDocument.size() > 0) {
                lvDocuments.setVisibility(View.VISIBLE);
            }
        }catch (Exception e){
            e.printStackTrace();
            llProgress.setVisibility(View.GONE);
            llData.setVisibility(View.GONE);
            showMessage(2, "Новые данные", "В приложении были обнаружены новые данные, его нужно переустановить");
        }
    }

    /**
     * Показывает диалоговые сообщения, с кнопкой "Ок"
     * @param typeMessage - тип сообщения
     * @param title - заголовок
     * @param message - сообщение
     */
    private void showMessage(int typeMessage, String title, String message) {
        // typeMessage selects one icon: 0 positive, 1 negative, 2 warning; any other value leaves
        // the icons as the layout defines them. The Ok button cancels the dialog.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        View view = getLayoutInflater().inflate(R.layout.alert_dialog_btn, null);
        // Вывод предупреждения - типа сообщения
        ImageView ivPositive = view.findViewById(R.id.ivPositive);
        ImageView ivNegative = view.findViewById(R.id.ivNegative);
        ImageView ivWarning = view.findViewById(R.id.ivWarning);
        switch (typeMessage){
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
        TextView tvMessage = view.findViewById(R.id.tvMessage);
        tvTitle.setText(title);
        tvMessage.setText(message);
        LinearLayout btnOk = view.findViewById(R.id.btnOk);
        alertDialogBuilder.setView(view);
        final AlertDialog finalAlert = alertDialogBuilder.create();
        // обработчик нажатий кнопки "Ок"
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finalAlert.cancel();
            }
        });
        finalAlert.show();
    }

    /**
     * Показ диалогового окна подтверждения удаления договора
     * @param typeMessage - тип диалогового окна, с помощью которого ему будет показан нужный фрагмент
     */
    private void showMaessageBtnDeleteItemDocument(int typeMessage) {
        // Same icon selection scheme as showMessage but over delete, warning and document icons.
        // The message text reads itemsDocument at deleteItemDocumentIndex, so that index must
        // already be set and in range.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        View view = getLayoutInflater().inflate(R.layout.alert_dialog_btns, null);
        // Вывод предупреждения - типа сообщения
        ImageView ivDelete = view.findViewById(R.id.ivDelete);
        ImageView ivWarning = view.findViewById(R.id.ivWarning);
        ImageView ivDocument = view.findViewById(R.id.ivDocument);
        switch (typeMessage){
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
        TextView tvTitle = view.findViewById(R.id.tvTitle);
        TextView tvMessage = view.findViewById(R.id.tvMessage);
        tvTitle.setText("Удаление договора");
        tvMessage.setText("Вы хотите удалить договор: \n" + itemsDocument.get(deleteItemDocumentIndex).carName);
        LinearLayout btnNo = view.findViewById(R.id.btnNo);
        LinearLayout btnYes = view.findViewById(R.id.btnYes);
        alertDialogBuilder.setView(view);
        final AlertDialog finalAlert = alertDialogBuilder.create();
        // обработчик нажатий кнопки "Нет"
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finalAlert.cancel();
            }
        });
        // обработчик нажатий кнопки "Да"
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes by the stored index, then saveItemsDocument persists and reloads; if the
                // list became empty the save writes nothing, which onDeleteItemClick avoids by
                // never opening this dialog for the last contract.
                itemsDocument.remove(deleteItemDocumentIndex);
                adapterItemDocument.notifyDataSetChanged();
                if(itemsDocument.size() <= 0){
                    lvDocuments.setVisibility(View.GONE);
                }
                saveItemsDocument();
                finalAlert.cancel();
            }
        });
        finalAlert.show();
    }

    /**
     * Показ AlertDialog, в котором можно ввести часть вина автомобиля
     * для последующего поиска вина на сервере
     */
    private void searchVin(){ //поиск вина
        // Non-cancelable, so it closes only through its two buttons. The soft keyboard is toggled
        // open for the VIN field when the dialog appears.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        View view = getLayoutInflater().inflate(R.layout.alert_dialog_search_vin, null);
        alertDialogBuilder.setCancelable(false);
        TextView tvTitle = view.findViewById(R.id.tvTitle);
        TextView tvMessage = view.findViewById(R.id.tvMessage);
        tvTitle.setText("Поиск нужного вина автомобиля");
        tvMessage.setText("Укажите в поле Vin часть вина автомобиля, который вы хотите найти, например 4 символа и нажмите кнопку Поиск");
        etSearchVin = view.findViewById(R.id.etVin);
        //Требуется открыть клавиатуру и установить фокус на поле ввода, если открыта диологовое окно
        etSearchVin.requestFocus();
        final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
        etSearchVin.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                // Rewriting the text re-enters afterTextChanged, but the second pass sees an
                // already upper-case string and changes nothing, so there is no loop; the cursor
                // is moved to the end because setText resets it.
                String allText = s.toString();
                //Устанавливаем все символы в заглавные, соответствует шаблону,
                // и заглавная буква или строчная с помощью системы автозамены на телефоне, не может сделать его ошибочным
                if (!allText.equals(allText.toUpperCase())) {
                    allText = allText.toUpperCase();
                    etSearchVin.setText(allText);
                    etSearchVin.setSelection(etSearchVin.getText().length());
                }
                // 17 characters is a full VIN, the same length the add dialog requires before
                // saving.
                if(allText.length() == 17){
                    if(imm != null) {
                        //переключаем видимость клавиатуры
                        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                    }
                }
            }
        });
        LinearLayout btnNo = view.findViewById(R.id.btnNo);
        LinearLayout btnYes = view.findViewById(R.id.btnYes);
        alertDialogBuilder.setView(view);
        final AlertDialog finalAlert = alertDialogBuilder.create();
        // обработчик нажатий кнопки "Отмена"
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imm.hideSoftInputFromWindow(etSearchVin.getWindowToken(), 0);
                finalAlert.cancel();
            }
        });
        // обработчик нажатий кнопки "Да"
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field shows an error and leaves the dialog open. Otherwise the request
                // starts before the dialog is cancelled, and sendRequest reads etSearchVin from
                // its worker thread, where the field still holds this dialog's view.
                if(etSearchVin.getText().toString().length() > 0){
                    sendRequest(0);
                    //скрываем клавиатуру
                    imm.hideSoftInputFromWindow(etSearchVin.getWindowToken(), 0);
                    finalAlert.cancel();
                }else{
                    showMessage(1,
                            "Ошибка ввода данных",
                            "Не указан вин автомобиля");
                }
            }
        });
        finalAlert.show();
    }

    //Получить цены на все автомобили, разных видов АКПП
    public void getAkppCost(){
        // Fetches the tariff XML on a new thread; whatever getRequest returns is handed to
        // parseAkppCost on the UI thread, whose catch block reports any parse failure.
        llProgress.setVisibility(View.VISIBLE);
        llData.setVisibility(View.GONE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String answerRequest = function.getRequest("https://app.dealer.example/Apptariffes.xml");
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        parseAkppCost("Получение цен на акпп", answerRequest);
                    }
                });
            }
        }).start();
    }

    /**
     * The answer is parsed as XML despite the parameter name: each tariff element contributes its
     * name and price attributes, e.g. name X and price 100 become ItemAkppCost(X, "", 100). A
     * missing attribute makes getNamedItem return null, and the resulting exception lands in the
     * catch with itemsSite holding only the entries added so far.
     */
    public void parseAkppCost(String requestName, String answerJson){
        Log.w("FragmentDocuments - parseAkppCost(), " + requestName, answerJson);
        llProgress.setVisibility(View.GONE);
        llData.setVisibility(View.VISIBLE);
        try {
            //парсим XML с тарифами
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            //запрет DOCTYPE и внешних сущностей, если парсер это поддерживает
            try {
                // setFeature throws ParserConfigurationException for a feature the parser does not
                // know; swallowing it lets parsing go ahead with only
                // setExpandEntityReferences(false) applied.
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException ignored) {
            }
            factory.setExpandEntityReferences(false);
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document doc = builder.parse(new ByteArrayInputStream(answerJson.getBytes()));
            NodeList tagNl = doc.getElementsByTagName("tariff");
            // Cleared only after the document parsed, so a malformed answer leaves the previous
            // tariffs in place.
            itemsSite.clear();
            for(int i=0; i<tagNl.getLength(); i++){
                String attributeName = tagNl.item(i).getAttributes().getNamedItem("name").getNodeValue();
                String attributeCost = tagNl.item(i).getAttributes().getNamedItem("price").getNodeValue();
                Log.w(i+"", attributeName + " - " + attributeCost);
                itemsSite.add(new ItemAkppCost(attributeName, "", attributeCost));
            }
        }catch (Exception e){
            e.printStackTrace();
            llProgress.setVisibility(View.GONE);
            showMessage(1,
                    "Ошибка работы с сервером",
                    "Проблемы при получении списка сайтов");
        }
    }

    /**
     * When CheckInternet fails nothing happens beyond its warning. Otherwise progress is shown,
     * the parameters for requestType are built on a worker thread, and the answer is posted back
     * to the UI thread for parseRequestData. Only type 0, the partial VIN search, has a URL and
     * parameters.
     */
    public void sendRequest(final int requestType) {
        if(CheckInternet()) {
            llProgress.setVisibility(View.VISIBLE);
            llData.setVisibility(View.GONE);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String requestName = "";
                    String requestUrl = "";
                    ArrayList<Param> params = new ArrayList<>();
                    switch (requestType){
                        case 0:
                            requestName = "Поиск винов";
                            requestUrl = "https://app.dealer.example/api.php";
                            params.add(new Param("SearchVINs", "")); //запрос
                            params.add(new Param("VIN", etSearchVin.getText().toString())); //часть вина для поиска авто
                            params.add(new Param("Invoice", "false"));
                            break;
                    }
                    final String answerRequest = function.postRequest(requestUrl, params);
                    // requestName is reassigned inside the switch, so an unchanged copy is taken
                    // for the inner Runnable to capture.
                    String finalRequestName = requestName;
                    // getActivity() is called only when the request finishes; a fragment that has
                    // left its activity by then drops the answer.
                    if (getActivity() == null)
                        return;
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            parseRequestData(requestType, finalRequestName, answerRequest);
                        }
                    });
                }
            }).start();
        }
    }
    //Парсинг ответа веб-сервиса
    public void parseRequestData(int requestType, String requestName, String json){
        // For type 0 the answer is JSON whose VIN key holds either one string or an array of
        // strings; isJsonObject chooses the branch, both branches fill items, and the pick list
        // opens. Example: {"VIN":"X"} yields one entry, {"VIN":["X","Y"]} two. Any JSON error
        // restores the data pane and shows a server error instead of the list.
        Log.w("FragmentDocuments - parseRequestData(), " + requestName, json);
        switch (requestType){
            case 0: //Список автомобилей разных или один
                try {
                    // A new list per answer, so a pick list opened for an earlier search keeps its
                    // own entries.
                    items = new ArrayList<>();
                    //Если получен один объект json
                    if(isJsonObject(json, "\"VIN\":")){
                        JSONObject object = new JSONObject(json);
                        String vin = object.getString("VIN");
                        items.add(vin);
                    }else{//Получен массив json
                        JSONObject object = new JSONObject(json);
                        //получаем массив json
                        JSONArray jsonArray = object.getJSONArray("VIN");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            //получаем вин по его индексу
                            String vin = jsonArray.getString(i);
                            items.add(vin);
                        }
                    }
                    showAlertDialogListWhatAuto(items);
                    llProgress.setVisibility(View.GONE);
                    llData.setVisibility(View.VISIBLE);
                }catch (Exception e){
                    e.printStackTrace();
                    llProgress.setVisibility(View.GONE);
                    llData.setVisibility(View.VISIBLE);
                    showMessage(1,
                            "Ошибка работы с сервером",
                            "Проблемы при получении списка винов");
                }
                break;
        }
    }

    //Показать AlertDialog со списком найденных винов, выбранный вин передается в диалог добавления договора
    private void showAlertDialogListWhatAuto(final ArrayList<String> items) {
        // Tapping an entry stores its VIN, opens the add-contract dialog and cancels this list
        // through alertList; the field is needed because the click handler is created before the
        // dialog exists.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        View view = getLayoutInflater().inflate(R.layout.alert_dialog_list_what_autho, null);
        alertDialogBuilder.setCancelable(true);
        ListView lvWhatAutho = view.findViewById(R.id.lvWhatAutho);
        AdapterItemListView adapterVins = new AdapterItemListView(getActivity(), items);
        adapterVins.setCallbackListener(new AdapterItemListView.OnCallbackListener() {
            @Override
            public void onItemClickEvent(int position) {
                addVinAfterSearch = items.get(position);
                addNewItemDocumentsInList();
                alertList.cancel();
            }
        });
        lvWhatAutho.setAdapter(adapterVins);
        lvWhatAutho.setVisibility(View.VISIBLE);
        alertDialogBuilder.setView(view);
        alertList = alertDialogBuilder.create();
        alertList.show();
    }

    /**
     * обрабатывает результат сканирования штрихкода номера договора.
     * Если сканирование не было произведено, то результат сканирования предопределен как null
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // parseActivityResult returns null for results that are not from the scanner, and
        // getContents is null when the scan was cancelled, so only a completed scan writes to
        // etAddEventId.
        super.onActivityResult(requestCode, resultCode, data);
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result != null) {
            if (result.getContents() != null) {
                //Код отсканирован
                String contents = result.getContents();
                etAddEventId.setText(contents.toString());
                // setText leaves the cursor at the start; moving it to the end lets typing
                // continue after the scanned code.
                if(etAddEventId.getText().toString().length() > 0){
                    etAddEventId.setSelection(etAddEventId.getText().toString().length());
                }
            }
        }
    }

    private void addNewItemDocumentsInList(){//добавление договора
        // Builds the non-cancelable add form, pre-fills the VIN chosen from the pick list and
        // resets both date-dot flags so a new date gets its dots. Saving checks in order: all four
        // fields non-empty, a 10-character date that parses strictly as dd.MM.yyyy, then a
        // 17-character VIN; the first failure shows its own error and keeps the form open.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        View view = getLayoutInflater().inflate(R.layout.alert_dialog_add_document, null);
        alertDialogBuilder.setCancelable(false);
        TextView tvTitle = view.findViewById(R.id.tvTitle);
        TextView tvMessage = view.findViewById(R.id.tvMessage);
        tvTitle.setText("Добавление договора");
        tvMessage.setText("Укажите номер договора, название автомобиля и его вин");
        LinearLayout llEt = view.findViewById(R.id.llEt);
        final ScrollView scrollView = view.findViewById(R.id.scrollView);
        etAddEventId = view.findViewById(R.id.etEvent);
        LinearLayout llAddEventId = view.findViewById(R.id.llAddEventId);
        llAddEventId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restricted to one-dimensional barcode formats; onActivityResult handles the
                // scanner result by filling etAddEventId.
                IntentIntegrator integrator = new IntentIntegrator(getActivity());
                integrator.setDesiredBarcodeFormats(IntentIntegrator.ONE_D_CODE_TYPES);
                integrator.setPrompt("Что бы сканировать штрихкод, поместите его в прмоугольник под красную линию");
                integrator.setBeepEnabled(true);
                integrator.initiateScan();
            }
        });
        final EditText etCarName = view.findViewById(R.id.etCarName);

        final EditText etDate = view.findViewById(R.id.etDate);
        final EditText etVin = view.findViewById(R.id.etVin);
        etVin.setText(addVinAfterSearch);
        isAddDotAfterDay = true;
        isAddDotAfterMonth = true;
        //Требуется открыть клавиатуру и установить фокус на поле ввода, если открыта диологовое окно
        etAddEventId.requestFocus();
        final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
        //Добавление точек в EditText, после ввода дня и месяца
        etDate.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                // Each setText re-enters this method, and the flags stop the second pass from
                // inserting another dot. Trace: typing 12 inserts a dot after index 1, giving 12.,
                // and clears the day flag; the re-entry sees length 3 and does nothing. Continuing
                // to 12.05 inserts after index 4, giving 12.05. Deleting back to exactly 2 or 5
                // characters re-arms the matching flag without inserting, so backspace over a dot
                // works and the dot returns when typing resumes.
                String date = s.toString();
                if(date.length() >= 2){
                    if(isAddDotAfterDay) {
                        String newStr = "";
                        for (int i = 0; i < date.length(); i++) {
                            newStr += date.charAt(i);
                            if (i == 1) {
                                newStr += ".";
                            }
                        }
                        isAddDotAfterDay = false;
                        etDate.setText(newStr);
                        etDate.setSelection(etDate.getText().toString().length());
                    }else{
                        if (date.length() == 2) {
                            isAddDotAfterDay = true;
                        }
                    }
                }
                if(date.length() >= 5){
                    if(isAddDotAfterMonth) {
                        String newStr = "";
                        for (int i = 0; i < date.length(); i++) {
                            newStr += date.charAt(i);
                            if (i == 4) {
                                newStr += ".";
                            }
                        }
                        isAddDotAfterMonth = false;
                        etDate.setText(newStr);
                        etDate.setSelection(etDate.getText().toString().length());
                    }else{
                        if (date.length() == 5) {
                            isAddDotAfterMonth = true;
                        }
                    }
                }
                // A complete 10-character date moves focus on to the VIN field.
                if(date.length() == 10){
                    llEt.requestChildFocus(etVin, etVin);
                    etVin.requestFocus();
                    etVin.requestFocusFromTouch();
                }
            }
        });

        etVin.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                // Same upper-casing and 17-character keyboard toggle as the search dialog's VIN
                // field.
                String allText = s.toString();
                //Устанавливаем все символы в заглавные, соответствует шаблону,
                // и заглавная буква или строчная с помощью системы автозамены на телефоне, не может сделать его ошибочным
                if (!allText.equals(allText.toUpperCase())) {
                    allText = allText.toUpperCase();
                    etVin.setText(allText);
                    etVin.setSelection(etVin.getText().length());
                }
                if(allText.length() == 17){
                    if(imm != null) {
                        //переключаем видимость клавиатуры
                        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                    }
                }
            }
        });
        LinearLayout btnNo = view.findViewById(R.id.btnNo);
        LinearLayout btnYes = view.findViewById(R.id.btnYes);
        alertDialogBuilder.setView(view);
        final AlertDialog finalAlert = alertDialogBuilder.create();
        // обработчик нажатий кнопки "Отмена"
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imm.hideSoftInputFromWindow(etCarName.getWindowToken(), 0);
                finalAlert.cancel();
            }
        });
        // обработчик нажатий кнопки "Да"
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(    etAddEventId.getText().toString().length() > 0
                    && etCarName.getText().toString().length() > 0
                    && etDate.getText().toString().length() > 0
                    && etVin.getText().toString().length() > 0){
                    // The length check keeps the dd.MM.yyyy shape the date watcher builds; strict
                    // parsing then rejects impossible dates such as 31.02.2020.
                    if(etDate.getText().toString().length() == 10 &&
                            isDateValid(etDate.getText().toString())){
                        if(etVin.getText().toString().length() == 17) {
                            itemsDocument.add(new ItemDocument(etAddEventId.getText().toString(),
                                    etCarName.getText().toString(),
                                    etDate.getText().toString(),
                                    etVin.getText().toString(),
                                    "Не указано",
                                    addMarkModel));
                            // After notifying the adapter, saveItemsDocument persists the new list
                            // and rebuilds the adapter from storage.
                            adapterItemDocument.notifyDataSetChanged();
                            // Holds right after an add; it re-shows a list that had been hidden
                            // while empty.
                            if (itemsDocument.size() > 0) {
                                lvDocuments.setVisibility(View.VISIBLE);
                            }
                            saveItemsDocument();
                            //скрываем клавиатуру
                            imm.hideSoftInputFromWindow(etCarName.getWindowToken(), 0);
                            finalAlert.cancel();
                        }else{
                            showMessage(1,
                                    "Ошибка ввода вина",
                                    "Вин автомобиля состоит из 17 символов");
                        }
                    }else{
                        showMessage(1,
                                "Ошибка ввода даты",
                                "Неверно указана дата");
                    }
                }else{
                    showMessage(1,
                            "Ошибка ввода данных",
                            "Указаны не все данные");
                }
            }
        });
        finalAlert.show();
    }

    @Override
    public void onChooseItemClick(int index) {
        changeItemDocumentIndex = index;
    }

    @Override
    public void onDeleteItemClick(int index) {
        // The confirmation opens only while more than one contract exists; with one left a warning
        // is shown instead and nothing is removed.
        deleteItemDocumentIndex = index;
        if(itemsDocument.size() > 1) {
            showMaessageBtnDeleteItemDocument(0);
        }else{
            showMessage(2,
                    "Удаление невозможно",
                    "Список с договорами не должен оставаться пустым");
        }
    }

    //проверка правильности даты
    private static boolean isDateValid(String date){
        // Non-lenient parsing makes out-of-range days and months throw instead of rolling over,
        // e.g. 32.01.2020 fails rather than becoming 01.02.2020; any exception means invalid.
        SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy");
        format.setLenient(false);
        try {
            format.parse(date);
        }catch (Exception e){
            return false;
        }
        return true;
    }

    /**
     * Grows a buffer character by character and discards it whenever it is shorter than arrayName
     * and no longer a substring of it. Once the buffer reaches arrayName's length, the next
     * character decides: a quote returns true for a single string value, '[' returns false for an
     * array. Trace with "VIN": on {"VIN":"X"}: '{' is discarded, the six key characters fill the
     * buffer, and the following quote returns true. If neither case is met, false sends the caller
     * down the array branch.
     */
    public boolean isJsonObject(String jsonStr, String arrayName) { //метка для проверки массива или единичного объекта json
        StringBuilder builder = new StringBuilder();
        for(int i=0; i<jsonStr.length(); i++){
            builder.append(jsonStr.charAt(i) + "");
            if(builder.length() < arrayName.length() && !arrayName.contains(builder.toString())){
                builder = new StringBuilder();
            }
            if(builder.length() == arrayName.length()){
                if((jsonStr.charAt(i+1) + "").equalsIgnoreCase("\"")){
                    Log.w("qqq", "Джсон объект");
                    return true;
                }else if((jsonStr.charAt(i+1) + "").equalsIgnoreCase("[")){
                    Log.w("qqq", "Джсон массив");
                    return false;
                }
            }
        }
        Log.w("qqq", "Джсон не определено");
        return false;
    }

    /**
     * Проверка подключения приложения к интернету
     * @return - true, если приложение подключено к интернет, иначе false
     */
    private boolean CheckInternet(){
        // Shows the offline warning itself, so callers only skip their work when this returns
        // false.
        if(function.isOnline(getActivity())){
            return true;
        }else{
            showMessage(2,
                    "Отсутствует подключение к интернету",
                    "Восстановите соединение и повторите действие еще раз");
        }
        return false;
    }
}
