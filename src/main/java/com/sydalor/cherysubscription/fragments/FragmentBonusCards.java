/*
 * Shows the user's bonus cards, lets them pick the card in use, add a card number or remove one,
 * and keeps the list in step with a server. Each action goes through sendRequest, which builds a
 * POST parameter list for a numbered request type on a background thread. It hands the raw answer
 * to parseRequestData on the UI thread. Types 0, 2 and 3 all end by rebuilding cardItems and the
 * list adapter from the CardList in the answer, while type 1 on success just repeats type 0.
 * cardItems and newCard are shared between the UI thread and the request thread, so they must be
 * set before a request starts; the chosen card is saved with function.setStringResource and read
 * back for the label.
 */
package com.sydalor.cherysubscription.fragments;

import android.app.AlertDialog;
import android.content.Context;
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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sydalor.cherysubscription.R;
import com.sydalor.cherysubscription.adapters.AdapterItemCard;
import com.sydalor.cherysubscription.api.AppMetricaRequest;
import com.sydalor.cherysubscription.api.Function;
import com.sydalor.cherysubscription.api.MyTarget;
import com.sydalor.cherysubscription.api.Param;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registered as the AdapterItemCard callback listener for choose and delete callbacks, and as the
 * click listener for the add-card row.
 */
public class FragmentBonusCards extends Fragment implements AdapterItemCard.OnCallbackListener, View.OnClickListener {

    /**
     * Helper used here for stored strings, connectivity checks, the POST request and a text search
     * over the raw answer.
     */
    private Function function = new Function();
    /**
     * Card numbers in the order the server lists them; the indexes passed to onChooseItemClick and
     * onDeleteItemClick point into it. Each successful parse replaces it with a new list instead
     * of clearing it in place.
     */
    private ArrayList<String> cardItems = new ArrayList<>();
    /**
     * Built again whenever cardItems is replaced, since the old adapter would still hold the old
     * list.
     */
    private AdapterItemCard adapter;
    /**
     * Row picked for deletion; -1 until onDeleteItemClick stores an index, then read by the delete
     * confirmation dialog.
     */
    private int deleteItemCardIndex = -1;
    /**
     * Number typed in the add dialog; it must be set before sendRequest(2), whose thread appends
     * it as the last card entry.
     */
    private String newCard;

    @BindView(R.id.llData)
    LinearLayout llData;
    @BindView(R.id.llProgress)
    LinearLayout llProgress;
    @BindView(R.id.lvCard)
    ListView lvCard;
    @BindView(R.id.tvChooseCard)
    TextView tvChooseCard;
    @BindView(R.id.llAddCardNumber)
    LinearLayout llAddCardNumber;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_bonus_cards, container, false);
        // Binding must come before the next lines, which use the bound views.
        ButterKnife.bind(this, v);
        // The label shows the previously chosen card from storage; onChooseItemClick builds the
        // same text.
        tvChooseCard.setText("Используемая карта премий:\n№ " + function.getStringResource(getActivity(), Function.KEY_USE_BONUS_CARD));
        llAddCardNumber.setOnClickListener(this);
        // The list is loaded each time the view is created; the progress panel stays until the
        // answer is parsed.
        sendRequest(0);
        return v;
    }

    /**
     * requestType 0 imports the profile and card list, 1 asks the server to create a card, 2 sends
     * the list with newCard appended, and 3 sends the list left after a local removal. Any other
     * value posts to an empty address. When offline nothing is sent and only the CheckInternet
     * dialog appears.
     */
    private void sendRequest(int requestType){
        if(CheckInternet()){
            // Progress is shown and data hidden here; only parseRequestData hides the progress
            // panel again.
            llProgress.setVisibility(View.VISIBLE);
            llData.setVisibility(View.GONE);
            //запуск потока для выполнения запроса
            new Thread(new Runnable() {
                public void run() {
                    ArrayList<Param> params = new ArrayList<Param>();
                    String stringPost = "https://app.example/api.php";
                    String titleRequest = "";
                    // Each case first adds an action name with an empty value, then the user's
                    // stored fields.
                    switch (requestType){

                        /**
                         * Импорт данных пользователя
                         */
                        case 0:
                            params.add(new Param("import_appuserdata_profile", ""));
                            params.add(new Param("phone_number", function.getStringResource(getActivity(), Function.KEY_PHONE)));
                            titleRequest = "Импорт данных пользователя";
                            break;

                        /**
                         * Создание новой карты премии
                         */
                        case 1:
                            params.add(new Param("add_card_byphonenumber", ""));
                            params.add(new Param("Name", function.getStringResource(getActivity(), Function.KEY_NAME)));
                            params.add(new Param("MiddleName", function.getStringResource(getActivity(), Function.KEY_PATRONYMIC)));
                            params.add(new Param("LastName", function.getStringResource(getActivity(), Function.KEY_LASTNAME)));
                            params.add(new Param("PhoneNumber", function.getStringResource(getActivity(), Function.KEY_PHONE)));
                            params.add(new Param("Birthday", function.getStringResource(getActivity(), Function.KEY_BIRTHDAY)));
                            titleRequest = "Создание новой карты премии";
                        break;

                        /**
                         * Экспорт данных пользователя с новой картой
                         */
                        case 2:
                            params.add(new Param("export_appuserdata_card", ""));
                            params.add(new Param("PhoneNumber", function.getStringResource(getActivity(), Function.KEY_PHONE)));
                            params.add(new Param("Name", function.getStringResource(getActivity(), Function.KEY_NAME)));
                            params.add(new Param("LastName", function.getStringResource(getActivity(), Function.KEY_LASTNAME)));
                            // Example: with cardItems ["A","B"] and newCard "C", the loop adds
                            // card[0]=A and card[1]=B, and at i=1, the last index, card[2]=C. With
                            // an empty list only card[0]=C is sent. cardItems itself is not
                            // changed here; the new card shows up only once the answer's CardList
                            // is parsed.
                            if(cardItems.size() > 0){
                                for (int i = 0; i < cardItems.size(); i++) {
                                    params.add(new Param("card["+i+"]", cardItems.get(i)));
                                    if(i == cardItems.size() - 1){
                                        params.add(new Param("card["+(i + 1)+"]", newCard));
                                    }
                                }
                            }else {
                                params.add(new Param("card[0]", newCard));
                            }
                            titleRequest = "Экспорт данных пользователя";
                        break;

                        /**
                         * Удаление карты премии
                         */
                        case 3:
                            // Same action as type 2. The deletion is expressed by sending the list
                            // without the removed card, which the delete dialog has already taken
                            // out of cardItems.
                            params.add(new Param("export_appuserdata_card", ""));
                            params.add(new Param("PhoneNumber", function.getStringResource(getActivity(), Function.KEY_PHONE)));
                            params.add(new Param("Name", function.getStringResource(getActivity(), Function.KEY_NAME)));
                            params.add(new Param("LastName", function.getStringResource(getActivity(), Function.KEY_LASTNAME)));
                            for (int i = 0; i < cardItems.size(); i++) {
                                // Every character is replaced by an asterisk, so the log shows
                                // only the length of each number.
                                Log.w("card["+i+"]", cardItems.get(i).replaceAll(".", "*"));
                                params.add(new Param("card["+i+"]", cardItems.get(i)));
                            }
                            titleRequest = "Удаление карты премии";
                        break;

                        //неизвестный тип запроса - пустой адрес
                        default:
                            // No case in parseRequestData matches this type, so the answer is only
                            // logged unless it equals the failure text.
                            stringPost = "";
                        break;
                    }

                    //выполняем post запрос
                    final String answerRequest = function.postRequest(stringPost, params);
                    // If the fragment was detached during the request, the answer is dropped,
                    // since there is no activity to post the result to.
                    if(getActivity()==null)
                        return;

                    final String finalTitleRequest = titleRequest;
                    // Views may only be touched on the UI thread, so parsing is posted there.
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            parseRequestData(requestType, finalTitleRequest, answerRequest);
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * Runs on the UI thread. Types 0, 2 and 3 share one parse of the CardList answer; type 1
     * expects the literal answer true.
     */
    private void parseRequestData(int requestType, String titleRequest, String result){

        // The regex replaces each quoted value that follows a colon with "*", so keys stay
        // readable in the log but values do not; for example {"CardNumber":"123"} is logged as
        // {"CardNumber":"*"}.
        Log.w("FragmentBonusCards - parseRequestData(), " + titleRequest, result.replaceAll(":\"[^\"]*\"", ":\"*\""));
        // The failure answer is recognised only by this exact text, so it must match the string
        // the request helper returns on failure. In that case llData stays hidden and only the
        // error dialog is shown; after a failed deletion the server's list is read again.
        if(result.equals("Ошибка при выполнении пост запроса")){
            llProgress.setVisibility(View.GONE);
            showMessage(1, "Ошибка работы с сервером", "Проблемы при выполнении запроса");
            if(requestType == 3) sendRequest(0);
            return;
        }

        switch (requestType){

            /**
             * Импорт данных пользователя
             */
            case 0:
                try{
                    JSONObject json = new JSONObject(result);
                    // The branch is chosen by function.searchInJson over the raw text: a match
                    // means CardList is read as an object, otherwise as an array.
                    if (function.searchInJson(result, "\"CardList\":")) {
                        //получаем список карт
                        JSONObject CardList = json.getJSONObject("CardList");
                        // A new list instead of clear(), which is why the adapter is built again
                        // below.
                        cardItems = new ArrayList<>();

                        // When the search matches, Card is read as one object with one number;
                        // otherwise the else branch reads an array and collects each CardNumber in
                        // order.
                        if(function.searchInJson(result, "\"Card\":")){
                            JSONObject Card = CardList.getJSONObject("Card");
                            String CardNumber = Card.getString("CardNumber");

                            cardItems.add(CardNumber);
                            adapter = new AdapterItemCard(getActivity(), cardItems);
                            adapter.setCallbackListener(this);
                            lvCard.setAdapter(adapter);
                            lvCard.setOverscrollFooter(new ColorDrawable(Color.TRANSPARENT));
                            // Called on every parse, so the list is registered for a context menu
                            // again each time.
                            registerForContextMenu(lvCard);
                        }else {
                            JSONArray Card = CardList.getJSONArray("Card");
                            for (int i = 0; i < Card.length(); i++) {
                                JSONObject obj = Card.getJSONObject(i);
                                String CardNumber = obj.getString("CardNumber");
                                cardItems.add(CardNumber);
                            }

                            adapter = new AdapterItemCard(getActivity(), cardItems);
                            adapter.setCallbackListener(this);
                            lvCard.setAdapter(adapter);
                            lvCard.setOverscrollFooter(new ColorDrawable(Color.TRANSPARENT));
                            registerForContextMenu(lvCard);

                        }
                    }else {
                        // When CardList is an array, only an empty one triggers the offer to
                        // create a card; cardItems and the adapter keep their previous contents.
                        JSONArray CardList = json.getJSONArray("CardList");
                        if(CardList.length() == 0){
                            showMaessageBtn(1);
                        }
                    }

                    // Reached from both branches, so the data panel is shown even when the list is
                    // empty and the offer dialog is open.
                    llProgress.setVisibility(View.GONE);
                    llData.setVisibility(View.VISIBLE);
                }catch (Exception e){
                    e.printStackTrace();
                    llProgress.setVisibility(View.GONE);
                    showMessage(1, "Ошибка работы с сервером", "Ошибка при получении списка карт премий");
                }

            break;

            /**
             * Создание новой карты премии
             */
            case 1:
                try{
                    // On a true answer the import is repeated, so the new card is listed from the
                    // server's data rather than added locally.
                    if(result.equalsIgnoreCase("true")){
                        sendRequest(0);
                    }else{
                        llProgress.setVisibility(View.GONE);
                        showMessage(1, "Новая карта премий", "Ошибка при добавлении новой карты премий");
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    llProgress.setVisibility(View.GONE);
                    showMessage(1, "Ошибка работы с сервером", "Ошибка при добавлении новой карты премий");
                }

            break;

            /**
             * Экспорт данных пользователя с новой картой
             */
            case 2:
                try{
                    // The export answer carries the updated CardList and is parsed exactly like
                    // the import in case 0.
                    JSONObject json = new JSONObject(result);
                    if (function.searchInJson(result, "\"CardList\":")) {
                        //получаем список карт
                        JSONObject CardList = json.getJSONObject("CardList");
                        cardItems = new ArrayList<>();

                        if(function.searchInJson(result, "\"Card\":")){
                            JSONObject Card = CardList.getJSONObject("Card");
                            String CardNumber = Card.getString("CardNumber");

                            cardItems.add(CardNumber);
                            adapter = new AdapterItemCard(getActivity(), cardItems);
                            adapter.setCallbackListener(this);
                            lvCard.setAdapter(adapter);
                            lvCard.setOverscrollFooter(new ColorDrawable(Color.TRANSPARENT));
                            registerForContextMenu(lvCard);
                        }else {
                            JSONArray Card = CardList.getJSONArray("Card");
                            for (int i = 0; i < Card.length(); i++) {
                                JSONObject obj = Card.getJSONObject(i);
                                String CardNumber = obj.getString("CardNumber");
                                cardItems.add(CardNumber);
                            }

                            adapter = new AdapterItemCard(getActivity(), cardItems);
                            adapter.setCallbackListener(this);
                            lvCard.setAdapter(adapter);
                            lvCard.setOverscrollFooter(new ColorDrawable(Color.TRANSPARENT));
                            registerForContextMenu(lvCard);
                        }
                    }else {
                        JSONArray CardList = json.getJSONArray("CardList");
                        if(CardList.length() == 0){
                            showMaessageBtn(1);
                        }
                    }
                    llProgress.setVisibility(View.GONE);
                    llData.setVisibility(View.VISIBLE);
                }catch (Exception e){
                    e.printStackTrace();
                    llProgress.setVisibility(View.GONE);
                    showMessage(1, "Ошибка работы с сервером", "Ошибка при получении списка карт премий");
                }
            break;

            /**
             * Удаление карты премии
             */
            case 3:

                try{
                    // Same parse as case 0.
                    JSONObject json = new JSONObject(result);
                    if (function.searchInJson(result, "\"CardList\":")) {
                        //получаем список карт
                        JSONObject CardList = json.getJSONObject("CardList");
                        cardItems = new ArrayList<>();

                        if(function.searchInJson(result, "\"Card\":")){
                            JSONObject Card = CardList.getJSONObject("Card");
                            String CardNumber = Card.getString("CardNumber");

                            cardItems.add(CardNumber);
                            adapter = new AdapterItemCard(getActivity(), cardItems);
                            adapter.setCallbackListener(this);
                            lvCard.setAdapter(adapter);
                            lvCard.setOverscrollFooter(new ColorDrawable(Color.TRANSPARENT));
                            registerForContextMenu(lvCard);
                        }else {
                            JSONArray Card = CardList.getJSONArray("Card");
                            for (int i = 0; i < Card.length(); i++) {
                                JSONObject obj = Card.getJSONObject(i);
                                String CardNumber = obj.getString("CardNumber");
                                cardItems.add(CardNumber);
                            }

                            adapter = new AdapterItemCard(getActivity(), cardItems);
                            adapter.setCallbackListener(this);
                            lvCard.setAdapter(adapter);
                            lvCard.setOverscrollFooter(new ColorDrawable(Color.TRANSPARENT));
                            registerForContextMenu(lvCard);
                        }
                    }else {
                        JSONArray CardList = json.getJSONArray("CardList");
                        if(CardList.length() == 0){
                            showMaessageBtn(1);
                        }
                    }
                    llProgress.setVisibility(View.GONE);
                    llData.setVisibility(View.VISIBLE);

                    // When exactly one card remains after a deletion, it is chosen automatically,
                    // which updates storage and the label through onChooseItemClick.
                    if(cardItems.size() == 1){
                        onChooseItemClick(0);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    llProgress.setVisibility(View.GONE);
                    showMessage(1, "Ошибка работы с сервером", "Ошибка при получении списка карт премий");
                    // the card was taken off the local list only; the server's list is read again
                    sendRequest(0);
                }
            break;
        }
    }

    @Override
    public void onClick(View v) {
        // Both analytics events are sent for every click, before the view id is checked.
        AppMetricaRequest.addEvent(getActivity(), AppMetricaRequest.EVENTS, AppMetricaRequest.CLICK_TO_VIEW);
        MyTarget.addEvent(getActivity(), MyTarget.EVENTS, MyTarget.CLICK_TO_VIEW);
        switch (v.getId()){

            case R.id.llAddCardNumber:
                // Connectivity is checked before the dialog opens; sendRequest checks again when
                // the number is submitted.
                if(CheckInternet())
                    addNewCardInList();
            break;

        }

    }

    /**
     * Offer to create a card, shown by parseRequestData when CardList is an empty array. btnType
     * picks the icon: 0 delete, 1 warning, 2 document, and any other value leaves the layout's
     * defaults. The dialog cannot be cancelled, so the user has to answer.
     */
    public void showMaessageBtn(int btnType){

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View dialogView = getLayoutInflater().inflate(R.layout.alert_dialog_btns, null);
        builder.setCancelable(false);
        ImageView ivDelete = dialogView.findViewById(R.id.ivDelete);
        ImageView ivWarning = dialogView.findViewById(R.id.ivWarning);
        ImageView ivDocument = dialogView.findViewById(R.id.ivDocument);
        switch (btnType){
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
        TextView tvMessage = dialogView.findViewById(R.id.tvMessage);
        tvTitle.setText("Список карт премий");
        tvMessage.setText("Ваш список карт премий пуст, желаете завести новую кату премий, ее номер будет такой же как ваш номер телефона?");
        LinearLayout btnNo = dialogView.findViewById(R.id.btnNo);
        LinearLayout btnYes = dialogView.findViewById(R.id.btnYes);

        builder.setView(dialogView);

        final AlertDialog finalAlert = builder.create();
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining leaves the list empty; progress is hidden in case it is still showing.
                llProgress.setVisibility(View.GONE);
                finalAlert.cancel();
            }
        });
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the type 1 creation request; on success parseRequestData reloads the
                // list.
                sendRequest(1);
                finalAlert.cancel();
            }
        });

        finalAlert.show();
    }

    /**
     * Confirmation for deleting cardItems at deleteItemCardIndex. onDeleteItemClick sets the index
     * before calling, and it must still be valid when the message text is built. The icon choice
     * works as in showMaessageBtn, but this dialog can be dismissed without pressing a button.
     */
    public void showMaessageBtnDeleteItemDocument(int btnType){

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View dialogView = getLayoutInflater().inflate(R.layout.alert_dialog_btns, null);
        ImageView ivDelete = dialogView.findViewById(R.id.ivDelete);
        ImageView ivWarning = dialogView.findViewById(R.id.ivWarning);
        ImageView ivDocument = dialogView.findViewById(R.id.ivDocument);
        switch (btnType){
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
        TextView tvMessage = dialogView.findViewById(R.id.tvMessage);
        tvTitle.setText("Удаление карты пермий");
        tvMessage.setText("Вы хотите удалить карту премий: \n" + cardItems.get(deleteItemCardIndex));
        LinearLayout btnNo = dialogView.findViewById(R.id.btnNo);
        LinearLayout btnYes = dialogView.findViewById(R.id.btnYes);

        builder.setView(dialogView);

        final AlertDialog finalAlert = builder.create();
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finalAlert.cancel();
            }
        });
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The card is removed locally before the request, so the request carries the
                // remaining list rather than the number being deleted. The list is rebuilt from
                // the server answer in parseRequestData. Offline, nothing is removed.
                if(CheckInternet()){
                    cardItems.remove(deleteItemCardIndex);
                    sendRequest(3);
                }

                // The dialog closes whether or not the removal went ahead.
                finalAlert.cancel();
            }
        });

        finalAlert.show();
    }

    /**
     * One-button information dialog; dialogType 0 shows the positive icon, 1 the negative and 2
     * the warning icon. Server and input errors here use 1, while the offline and refused-deletion
     * messages use 2.
     */
    private void showMessage(int dialogType, String title, String message){

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View dialogView = getLayoutInflater().inflate(R.layout.alert_dialog_btn, null);
        ImageView ivPositive = dialogView.findViewById(R.id.ivPositive);
        ImageView ivNegative = dialogView.findViewById(R.id.ivNegative);
        ImageView ivWarning = dialogView.findViewById(R.id.ivWarning);
        switch (dialogType){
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
     * Dialog for typing a new card number. Focus goes to the field and the keyboard is forced up
     * straight away; the dialog cannot be cancelled, so it closes only through its buttons.
     */
    private void addNewCardInList(){

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View dialogView = getLayoutInflater().inflate(R.layout.alert_dialog_add_card, null);
        builder.setCancelable(false);
        EditText etCard = dialogView.findViewById(R.id.etCard);
        etCard.requestFocus();
        final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if(imm != null)
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        etCard.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // toggleSoftInput flips the keyboard state, so reaching 13 characters hides the
                // keyboard that was forced up on opening.
                if (s.toString().length() == 13) {
                    if(imm != null)
                        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                }
            }
        });
        LinearLayout btnNo = dialogView.findViewById(R.id.btnNo);
        LinearLayout btnYes = dialogView.findViewById(R.id.btnYes);

        builder.setView(dialogView);

        final AlertDialog finalAlert = builder.create();
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imm.hideSoftInputFromWindow(etCard.getWindowToken(), 0);
                finalAlert.cancel();
            }
        });
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only lengths of 12 or 13 are accepted, counting any character. Other lengths
                // show an error and keep this dialog open so the number can be corrected.
                if(etCard.getText().toString().length() == 12 || etCard.getText().toString().length() == 13){
                    // newCard is set before sendRequest starts its thread, which reads it for the
                    // last card entry.
                    newCard = etCard.getText().toString();
                    sendRequest(2);
                    imm.hideSoftInputFromWindow(etCard.getWindowToken(), 0);
                    finalAlert.cancel();
                }else{
                    showMessage(1, "Ошибка ввода данных", "Неправильно указана добавляемая карта премий");
                }
            }
        });

        finalAlert.show();
    }

    @Override
    public void onChooseItemClick(int index) {
        AppMetricaRequest.addEvent(getActivity(), AppMetricaRequest.EVENTS, AppMetricaRequest.CLICK_TO_VIEW);
        MyTarget.addEvent(getActivity(), MyTarget.EVENTS, MyTarget.CLICK_TO_VIEW);
        // Marks that a card has been chosen and saves its number; the label is then read back from
        // storage, so it matches what onCreateView shows next time.
        function.setStringResource(getActivity(), Function.HAS_BONUS_CARD, "true");
        function.setStringResource(getActivity(), Function.KEY_USE_BONUS_CARD, cardItems.get(index));
        tvChooseCard.setText("Используемая карта премий:\n№ " + function.getStringResource(getActivity(), Function.KEY_USE_BONUS_CARD));
    }

    @Override
    public void onDeleteItemClick(int index) {
        // Deletion is refused when it would leave the list empty. With two or more cards, the
        // index is kept for the confirmation dialog.
        if(cardItems.size() > 1){
            deleteItemCardIndex = index;
            showMaessageBtnDeleteItemDocument(0);
        }else {
            showMessage(2, "Удаление невозможно", "Список карт премий не должен оставаться пустым");
        }

    }

    /**
     * Returns what function.isOnline reports for the activity. When it reports no connection, the
     * warning dialog is shown here, so callers only need to stop.
     */
    private boolean CheckInternet(){
        if (function.isOnline(getActivity()))
            return true;
        else{
            showMessage(2, "Отсутствует подключение к интернету", "Восстановите соединение и повторите действие еще раз");
        }
        return false;
    }

}
