/*
 * Lets the user pick, add, delete or create a bonus card linked to their phone number, using a
 * card list kept on a remote server. Every server call goes through sendRequest. It builds form
 * parameters by request type on a worker thread: 0 loads the list, 1 creates a card, 2 sends the
 * list plus a new card, and 3 sends the list after a deletion. It then hands the reply to
 * parseRequestData on the UI thread. Replies to types 0, 2 and 3 carry the card list, which
 * replaces cardItems and rebuilds the adapter; type 1 answers with a flag and triggers a reload.
 * The adapter reports choose and delete taps back to this activity, and choosing a card stores it
 * and closes the screen with RESULT_OK.
 */
package com.sydalor.cherysubscription.authorization;

import android.app.AlertDialog;
import android.content.Context;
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sydalor.cherysubscription.R;
import com.sydalor.cherysubscription.adapters.AdapterItemCard;
import com.sydalor.cherysubscription.api.Function;
import com.sydalor.cherysubscription.api.Param;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the add-card row and as the adapter's callback for choosing
 * or deleting a row, so both paths end in methods of this class.
 */
public class ActivityAuthorization4Card extends AppCompatActivity implements View.OnClickListener, AdapterItemCard.OnCallbackListener {

    /**
     * Helper used for the POST calls, for the stored user fields read into request parameters, for
     * the JSON key checks and for the connectivity test.
     */
    private Function function;

    /**
     * llProgress and llData are swapped against each other: while a request runs, the progress
     * block is shown and the data block hidden, and onBackPressed reads llProgress to refuse
     * leaving.
     */
    @BindView(R.id.llProgress) LinearLayout llProgress;
    @BindView(R.id.llData) LinearLayout llData;
    /**
     * Tapping this row opens the add-card dialog, but only when CheckInternet passes.
     */
    @BindView(R.id.llAddCardNumber) LinearLayout llAddCardNumber;

    @BindView(R.id.lvCard) ListView lvCard;

    /**
     * Card numbers currently shown. Each successful list reply replaces it with a new list rather
     * than editing it, and requests 2 and 3 read it from the worker thread to build the card[i]
     * parameters.
     */
    private ArrayList<String> cardItems;
    /**
     * Rebuilt on every list reply around the new cardItems, so it wraps the list object that was
     * current when it was made.
     */
    private AdapterItemCard adapter;

    /**
     * Row picked for deletion, or -1 until onDeleteItemClick stores a real index. The delete
     * dialog reads cardItems at this index, so the index must be set first.
     */
    private int deleteItemCardIndex;

    /**
     * Number typed in the add dialog; it is written just before sendRequest(2), and that request
     * appends it as the last card parameter.
     */
    private String newCard;

    /**
     * Builds the screen and starts loading the card list at once with request 0.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authorization_4_card);

        // hide toolbar shadow
        getSupportActionBar().setElevation(0);

        if (getSupportActionBar()!=null) {
            // Shows the up arrow, whose press arrives in onOptionsItemSelected as
            // android.R.id.home.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        ///create objects
        function = new Function();
        cardItems = new ArrayList<>();

        // -1 marks that no row has been chosen for deletion yet.
        deleteItemCardIndex = -1;

        // Binding has to happen before the listener below and before sendRequest, because both use
        // the bound views.
        ButterKnife.bind(this);

        ///Listeners
        llAddCardNumber.setOnClickListener(this);

        // Request 0 fetches the card list for the saved phone number, and the progress block stays
        // up until its reply is parsed.
        sendRequest(0);
    }

    /////////////////////////////////// -- REQUEST -- ///////////////////////////////////////////////

    private void sendRequest(final int requestType) {

        // With no connection only the offline dialog appears and the screen keeps its current
        // state. Otherwise the POST runs on a new thread instead of the UI thread.
        if (CheckInternet()) {

            // Shown here on the UI thread before the thread starts. Each finishing branch of
            // parseRequestData hides it again, or a follow-up sendRequest keeps it up.
            llProgress.setVisibility(View.VISIBLE);
            llData.setVisibility(View.GONE);

            // Only parameter building, the POST and the hand-off run on this thread; views are
            // touched only through runOnUiThread below.
            Thread thread = new Thread(new Runnable() {

                @Override
                public void run() {

                    // Parameters are sent in insertion order. The first entry of each case carries
                    // an empty value, and only its name differs between cases.
                    ArrayList<Param> params = new ArrayList<Param>();

                    String url = "https://backend.example/api.php";
                    // Human-readable label of the request, used only as part of the log tag in
                    // parseRequestData.
                    String request = "";

                    // requestType picks the action: 0 reads the list, 1 creates a card from the
                    // stored profile fields, 2 sends the list with newCard added, and 3 sends the
                    // list as it stands after a local removal.
                    switch (requestType) {

                        case 0:

                            //Add param
                            params.add(new Param("import_appuserdata_profile", ""));
                            // The saved phone number is the only user field sent when reading the
                            // list.
                            params.add(new Param("phone_number", function.getStringResource(ActivityAuthorization4Card.this, Function.KEY_PHONE)));

                            request = "Импорт данных пользователя";
                            break;

                        case 1:

                            //Add param
                            params.add(new Param("add_card_byphonenumber", ""));
                            // Name, patronymic, last name, phone and birthday all come from the
                            // stored resources and are sent exactly as they were saved.
                            params.add(new Param("Name", function.getStringResource(ActivityAuthorization4Card.this, Function.KEY_NAME)));
                            params.add(new Param("MiddleName", function.getStringResource(ActivityAuthorization4Card.this, Function.KEY_PATRONYMIC)));
                            params.add(new Param("LastName", function.getStringResource(ActivityAuthorization4Card.this, Function.KEY_LASTNAME)));
                            params.add(new Param("PhoneNumber", function.getStringResource(ActivityAuthorization4Card.this, Function.KEY_PHONE)));
                            params.add(new Param("Birthday", function.getStringResource(ActivityAuthorization4Card.this, Function.KEY_BIRTHDAY)));

                            request = "Создание новой карты премии";
                            break;

                        case 2:

                            //Add param
                            params.add(new Param("export_appuserdata_card", ""));
                            params.add(new Param("PhoneNumber", function.getStringResource(ActivityAuthorization4Card.this, Function.KEY_PHONE)));
                            params.add(new Param("Name", function.getStringResource(ActivityAuthorization4Card.this, Function.KEY_NAME)));
                            params.add(new Param("LastName", function.getStringResource(ActivityAuthorization4Card.this, Function.KEY_LASTNAME)));

                            //if you have more cards add them to list
                            if (cardItems.size() > 0) {
                                // Each existing card goes out as card[0], card[1] and so on, and
                                // on the last one newCard is appended with the next index. With
                                // cards A and B the request carries card[0]=A, card[1]=B and
                                // card[2]=newCard.
                                for (int i = 0; i < cardItems.size(); i++) {
                                    ///add temp card
                                    params.add(new Param("card[" + i + "]", cardItems.get(i)));

                                    if (i == (cardItems.size() - 1))
                                        params.add(new Param("card[" + (i + 1) + "]", newCard));
                                }
                                //if it's first card
                            } else {
                                // With an empty list the loop above would add nothing, so the new
                                // card is sent alone as card[0].
                                params.add(new Param("card[" + 0 + "]", newCard));
                            }

                            request = "Экспорт данных пользователя";
                            break;

                        // Uses the same parameters as request 2 but without newCard. cardItems has
                        // already lost the deleted entry, so the remaining list is sent; with an
                        // empty list no card parameter is sent at all.
                        case 3:

                            //Add param
                            params.add(new Param("export_appuserdata_card", ""));
                            params.add(new Param("PhoneNumber", function.getStringResource(ActivityAuthorization4Card.this, Function.KEY_PHONE)));
                            params.add(new Param("Name", function.getStringResource(ActivityAuthorization4Card.this, Function.KEY_NAME)));
                            params.add(new Param("LastName", function.getStringResource(ActivityAuthorization4Card.this, Function.KEY_LASTNAME)));

                            //Create params for function
                            for (int i = 0; i < cardItems.size(); i++) {
                                // The regex dot matches every character, so the logged value is
                                // all asterisks of the same length; a 13-digit number logs as 13
                                // stars.
                                Log.w("card[" + i + "]", cardItems.get(i).replaceAll(".", "*"));
                                params.add(new Param("card[" + i + "]", cardItems.get(i)));
                            }

                            request = "Удаление карты премии";
                            break;

                        // Any other request type leaves the URL empty, and parseRequestData has no
                        // case for such types.
                        default:

                            url = "";
                            break;
                    }

                    //Request
                    final String answerRequest = function.postRequest(url, params);
                    // Copied into a final local because request is reassigned in the switch, and
                    // the Runnable below can only capture effectively final variables.
                    final String finalRequest = request;

                    //Update in UI
                    ActivityAuthorization4Card.this.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {

                            // Runs on the UI thread, which parseRequestData needs because it
                            // changes views and opens dialogs.
                            parseRequestData(requestType, finalRequest, answerRequest);
                        }
                    });
                }

            });

            // The thread is not joined: sendRequest returns at once and the result arrives later
            // through runOnUiThread.
            thread.start();
        }
    }
    ////////////////////////////////////// -- PARSE -- //////////////////////////////////////////////
    private void parseRequestData(int requestType, String request, String response) {

        // Every value in a "key":"value" pair is masked before logging, so {"CardNumber":"123"}
        // logs as {"CardNumber":"*"}. The log tag ends with the request label passed from
        // sendRequest.
        Log.w("ActivityAuthorization4Card - parseRequestData(), " + request, response.replaceAll(":\"[^\"]*\"", ":\"*\""));

        // A failed POST is recognised only by this exact text; any other reply, even an empty one,
        // is treated as data and parsed below.
        if (response.equals("Ошибка при выполнении пост запроса")) {

            llProgress.setVisibility(View.GONE);
            llData.setVisibility(View.VISIBLE);

            // Dialog type 1 shows the negative icon.
            showMessage(1, "Ошибка работы с сервером", "Проблемы при выполнении запроса");
            // a failed deletion leaves the card on the server: its list is read again
            if (requestType == 3) sendRequest(0);
        } else {

            // There is no default case, so a type outside 0 to 3 whose reply is not the error text
            // changes nothing on screen.
            switch (requestType) {

                case 0:

                    try {

                        // The whole reply is parsed first, so malformed JSON goes straight to the
                        // catch and its error dialog.
                        JSONObject jsonRoot = new JSONObject(response);

                        // When searchInJson finds the CardList key pattern, CardList is read as an
                        // object; otherwise the else branch reads it as an array.
                        if (function.searchInJson(response, "\"CardList\":")) {

                            JSONObject cardList = jsonRoot.getJSONObject("CardList");

                            // A fresh list replaces the old one, so the adapter built below never
                            // shares it with an earlier adapter.
                            cardItems = new ArrayList<>();

                            // The same kind of text check picks the shape of Card: a single object
                            // when searchInJson reports the pattern, otherwise a JSON array of
                            // card objects.
                            if (function.searchInJson(response, "\"Card\":")) {

                                //01.Get object
                                JSONObject card = cardList.getJSONObject("Card");

                                //02.Load data in current object
                                String cardNumber = card.getString("CardNumber");

                                ///add in list
                                cardItems.add(cardNumber);

                                //load items in adapter
                                adapter = new AdapterItemCard(ActivityAuthorization4Card.this, cardItems);
                                // Without this, the adapter's choose and delete taps would not
                                // reach onChooseItemClick and onDeleteItemClick.
                                adapter.setCallbackListener(this);
                                lvCard.setAdapter(adapter);

                                // Makes the area past the last row transparent.
                                lvCard.setOverscrollFooter(new ColorDrawable(Color.TRANSPARENT));
                                registerForContextMenu(lvCard);
                            } else {

                                // Each array element contributes its CardNumber in array order, so
                                // row i of the list is element i.
                                JSONArray cardDataArray = cardList.getJSONArray("Card");

                                for (int i = 0; i < cardDataArray.length(); i++) {

                                    //01.Get object
                                    JSONObject card = cardDataArray.getJSONObject(i);

                                    //02.Load data in current object
                                    String cardNumber = card.getString("CardNumber");

                                    ///add in list
                                    cardItems.add(cardNumber);
                                }

                                //load items in adapter
                                adapter = new AdapterItemCard(ActivityAuthorization4Card.this, cardItems);
                                adapter.setCallbackListener(this);
                                lvCard.setAdapter(adapter);

                                lvCard.setOverscrollFooter(new ColorDrawable(Color.TRANSPARENT));
                                registerForContextMenu(lvCard);
                            }
                        } else {

                            // Reached when CardList is not read as an object. An empty array
                            // offers to create a card, a non-empty array leaves the old list on
                            // screen, and a missing CardList throws into the catch below.
                            if (jsonRoot.getJSONArray("CardList").length() == 0) {

                                // Type 1 shows the warning icon, and answering yes sends request
                                // 1.
                                showMaessageBtn(1);
                            }
                        }

                        // Reached after either branch, including the empty-list case where the
                        // creation dialog is already open.
                        llProgress.setVisibility(View.GONE);
                        llData.setVisibility(View.VISIBLE);

                    } catch (Exception e) {

                        // Any exception in the block ends here, for example a card object without
                        // CardNumber.
                        e.printStackTrace();

                        llProgress.setVisibility(View.GONE);
                        llData.setVisibility(View.VISIBLE);

                        showMessage(1, "Ошибка работы с сервером", "Ошибка при получении списка карт премий");
                    }
                    break;

                // Card creation answers with a flag rather than a list.
                case 1:

                    try {

                        // Only the text true, in any letter case, counts as success. The list is
                        // then reloaded with request 0, which keeps the progress block up until
                        // the new list arrives.
                        if (response.equalsIgnoreCase("true")) {

                            //Get card list and update current activity
                            sendRequest(0);
                        } else {

                            // Any other reply counts as a refusal, and the old list stays as it
                            // was.
                            llProgress.setVisibility(View.GONE);
                            llData.setVisibility(View.VISIBLE);

                            showMessage(1, "Новая карта премий", "Ошибка при добавлении новой карты премий");
                        }

                    } catch (Exception e) {

                        e.printStackTrace();

                        llProgress.setVisibility(View.GONE);
                        llData.setVisibility(View.VISIBLE);

                        showMessage(1, "Ошибка работы с сервером", "Ошибка при добавлении новой карты премий");
                    }
                    break;

                // Adding a card returns the updated list, which is parsed the same way as for
                // request 0 and replaces cardItems.
                case 2:

                    try {

                        JSONObject jsonRoot = new JSONObject(response);

                        if (function.searchInJson(response, "\"CardList\":")) {

                            JSONObject cardList = jsonRoot.getJSONObject("CardList");

                            cardItems = new ArrayList<>();

                            if (function.searchInJson(response, "\"Card\":")) {

                                //01.Get object
                                JSONObject card = cardList.getJSONObject("Card");

                                //02.Load data in current object
                                String cardNumber = card.getString("CardNumber");

                                ///add in list
                                cardItems.add(cardNumber);

                                //load items in adapter
                                adapter = new AdapterItemCard(ActivityAuthorization4Card.this, cardItems);
                                adapter.setCallbackListener(this);
                                lvCard.setAdapter(adapter);

                                lvCard.setOverscrollFooter(new ColorDrawable(Color.TRANSPARENT));
                                registerForContextMenu(lvCard);
                            } else {

                                JSONArray cardDataArray = cardList.getJSONArray("Card");

                                for (int i = 0; i < cardDataArray.length(); i++) {

                                    //01.Get object
                                    JSONObject card = cardDataArray.getJSONObject(i);

                                    //02.Load data in current object
                                    String cardNumber = card.getString("CardNumber");

                                    ///add in list
                                    cardItems.add(cardNumber);
                                }

                                //load items in adapter
                                adapter = new AdapterItemCard(ActivityAuthorization4Card.this, cardItems);
                                adapter.setCallbackListener(this);
                                lvCard.setAdapter(adapter);

                                lvCard.setOverscrollFooter(new ColorDrawable(Color.TRANSPARENT));
                                registerForContextMenu(lvCard);
                            }
                        } else {

                            // As for request 0, an empty CardList array offers to create a card.
                            if (jsonRoot.getJSONArray("CardList").length() == 0) {

                                showMaessageBtn(1);
                            }
                        }

                        llProgress.setVisibility(View.GONE);
                        llData.setVisibility(View.VISIBLE);

                    } catch (Exception e) {

                        e.printStackTrace();

                        llProgress.setVisibility(View.GONE);
                        llData.setVisibility(View.VISIBLE);

                        showMessage(1, "Ошибка работы с сервером", "Ошибка при получении списка карт премий");
                    }
                    break;

                // After a deletion the reply is parsed the same way as for request 0, and its list
                // overwrites the locally shortened cardItems.
                case 3:

                    try {

                        JSONObject jsonRoot = new JSONObject(response);

                        if (function.searchInJson(response, "\"CardList\":")) {

                            JSONObject cardList = jsonRoot.getJSONObject("CardList");

                            cardItems = new ArrayList<>();

                            if (function.searchInJson(response, "\"Card\":")) {

                                //01.Get object
                                JSONObject card = cardList.getJSONObject("Card");

                                //02.Load data in current object
                                String cardNumber = card.getString("CardNumber");

                                ///add in list
                                cardItems.add(cardNumber);

                                //load items in adapter
                                adapter = new AdapterItemCard(ActivityAuthorization4Card.this, cardItems);
                                adapter.setCallbackListener(this);
                                lvCard.setAdapter(adapter);

                                lvCard.setOverscrollFooter(new ColorDrawable(Color.TRANSPARENT));
                                registerForContextMenu(lvCard);
                            } else {

                                JSONArray cardDataArray = cardList.getJSONArray("Card");

                                for (int i = 0; i < cardDataArray.length(); i++) {

                                    //01.Get object
                                    JSONObject card = cardDataArray.getJSONObject(i);

                                    //02.Load data in current object
                                    String cardNumber = card.getString("CardNumber");

                                    ///add in list
                                    cardItems.add(cardNumber);
                                }

                                //load items in adapter
                                adapter = new AdapterItemCard(ActivityAuthorization4Card.this, cardItems);
                                adapter.setCallbackListener(this);
                                lvCard.setAdapter(adapter);

                                lvCard.setOverscrollFooter(new ColorDrawable(Color.TRANSPARENT));
                                registerForContextMenu(lvCard);
                            }
                        } else {

                            if (jsonRoot.getJSONArray("CardList").length() == 0) {

                                showMaessageBtn(1);
                            }
                        }

                        // The data block comes back only when parsing succeeded; the catch below
                        // takes a different path.
                        llProgress.setVisibility(View.GONE);
                        llData.setVisibility(View.VISIBLE);

                    } catch (Exception e) {

                        e.printStackTrace();

                        // When online, the reload below shows the progress block again and keeps
                        // llData hidden until the list is parsed.
                        llProgress.setVisibility(View.GONE);

                        showMessage(1, "Ошибка работы с сервером", "Ошибка при получении списка карт премий");
                        // the card was taken off the local list only; the server's list is read again
                        sendRequest(0);
                    }
                    break;
            }
        }
    }
    /////////////////////////////////// -- LISTENERS -- /////////////////////////////////////////////
    @Override
    public void onClick(View v) {

        // Only the add-card row is wired to this listener.
        switch (v.getId()) {

            case R.id.llAddCardNumber:

                // Checked before the dialog opens, so an offline user gets the connection warning
                // instead of the form.
                if (CheckInternet())
                    addNewCardInList();
                break;
        }
    }

    /**
     * Asks whether to create a card when the list is empty. typeDialog picks which of three icons
     * is visible (0 delete, 1 warning, 2 document), and any other value leaves the layout's own
     * visibility.
     */
    public void showMaessageBtn(int typeDialog) {

        AlertDialog.Builder builder = new AlertDialog.Builder(ActivityAuthorization4Card.this);
        // Inflated with a null root because the dialog supplies its own container.
        View mView = getLayoutInflater().inflate(R.layout.alert_dialog_btns, null);

        // The user must answer with one of the two buttons; back or an outside tap does not close
        // it.
        builder.setCancelable(false);

        ImageView ivDelete = mView.findViewById(R.id.ivDelete);
        ImageView ivWarning = mView.findViewById(R.id.ivWarning);
        ImageView ivDocument = mView.findViewById(R.id.ivDocument);

        switch (typeDialog) {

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

        String title = "Список карт премий";
        String message = "Ваш список карт премий пуст, желаете завести новую кату премий," +
                " ее номер будет такой же как ваш номер телефона?";

        TextView tvTitle = mView.findViewById(R.id.tvTitle);
        tvTitle.setText(title);

        TextView tvMessage = mView.findViewById(R.id.tvMessage);
        tvMessage.setText(message);

        //send result after press
        LinearLayout btnNeg = mView.findViewById(R.id.btnNo);
        LinearLayout btnPos = mView.findViewById(R.id.btnYes);

        builder.setView(mView);
        // Created before the listeners are attached so that they can capture finalAlert and cancel
        // it.
        final AlertDialog finalAlert = builder.create();
        btnNeg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Declining hides the progress block so that back navigation is allowed; llData
                // was already shown by the caller.
                llProgress.setVisibility(View.GONE);
                finalAlert.cancel();
            }
        });
        btnPos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Request 1 creates the card from the stored profile fields; the dialog text tells
                // the user its number will match the phone number.
                sendRequest(1);
                finalAlert.cancel();
            }
        });
        finalAlert.show();
    }

    /**
     * Confirms deleting the card at deleteItemCardIndex, so onDeleteItemClick must have stored a
     * valid index first or the lookup below throws. Unlike the empty-list dialog, this one stays
     * cancelable.
     */
    public void showMaessageBtnDeleteItemDocument(int typeDialog) {

        AlertDialog.Builder builder = new AlertDialog.Builder(ActivityAuthorization4Card.this);
        View mView = getLayoutInflater().inflate(R.layout.alert_dialog_btns, null);

        ImageView ivDelete = mView.findViewById(R.id.ivDelete);
        ImageView ivWarning = mView.findViewById(R.id.ivWarning);
        ImageView ivDocument = mView.findViewById(R.id.ivDocument);

        switch (typeDialog) {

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

        String title = "Удаление карты пермий";
        // The card number is shown in full on the second line of the message.
        String message = "Вы хотите удалить карту премий: \n" + cardItems.get(deleteItemCardIndex);

        TextView tvTitle = mView.findViewById(R.id.tvTitle);
        tvTitle.setText(title);

        TextView tvMessage = mView.findViewById(R.id.tvMessage);
        tvMessage.setText(message);

        //send result after press
        LinearLayout btnNeg = mView.findViewById(R.id.btnNo);
        LinearLayout btnPos = mView.findViewById(R.id.btnYes);

        builder.setView(mView);
        final AlertDialog finalAlert = builder.create();
        btnNeg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Cancelling leaves both the list and deleteItemCardIndex unchanged.
                finalAlert.cancel();
            }
        });
        btnPos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The entry is removed from the local list before the request, so request type 3
                // sends only the remaining cards. The server's reply then replaces cardItems
                // completely. Offline, nothing is removed.
                if (CheckInternet()) {
                    cardItems.remove(deleteItemCardIndex);

                    sendRequest(3);
                }

                // The dialog closes in both cases; when offline, the user sees the connection
                // warning and the row stays.
                finalAlert.cancel();
            }
        });
        finalAlert.show();
    }

    /**
     * One-button dialog for results and errors: typeDialog 0 shows the positive icon, 1 the
     * negative and 2 the warning. It stays cancelable, and OK just closes it.
     */
    private void showMessage(int typeDialog, String title, String message) {

        AlertDialog.Builder builder = new AlertDialog.Builder(ActivityAuthorization4Card.this);
        View mView = getLayoutInflater().inflate(R.layout.alert_dialog_btn, null);

        ImageView ivPositive = mView.findViewById(R.id.ivPositive);
        ImageView ivNegative = mView.findViewById(R.id.ivNegative);
        ImageView ivWarning = mView.findViewById(R.id.ivWarning);

        switch (typeDialog) {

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

        TextView tvTitle = mView.findViewById(R.id.tvTitle);
        tvTitle.setText(title);

        TextView tvMessage = mView.findViewById(R.id.tvMessage);
        tvMessage.setText(message);

        //send result after press
        LinearLayout btnPos = mView.findViewById(R.id.btnOk);

        builder.setView(mView);
        final AlertDialog finalAlert = builder.create();
        btnPos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                finalAlert.cancel();
            }
        });
        finalAlert.show();
    }

    /**
     * Opens the add-card dialog and forces the keyboard up for the number field. A 12- or
     * 13-character entry is stored in newCard and sent with request 2; anything else keeps the
     * dialog open behind an error message.
     */
    private void addNewCardInList() {

        AlertDialog.Builder builder = new AlertDialog.Builder(ActivityAuthorization4Card.this);
        View mView = getLayoutInflater().inflate(R.layout.alert_dialog_add_card, null);

        // Only the two buttons close it, so the keyboard is hidden on each closing path.
        builder.setCancelable(false);

        EditText etCard = mView.findViewById(R.id.etCard);

        etCard.requestFocus();

        // Kept final so that the watcher and both button listeners share the same manager.
        final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // The keyboard is toggled on together with the focus request above.
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }

        // toggle keyboard once the card number is complete
        etCard.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                // 13 characters is the longer accepted length, and reaching it toggles the
                // keyboard again, so a shown keyboard goes down. A 12-character entry leaves it
                // open.
                if (editable.toString().length() == 13) {

                    if (imm != null) {
                        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                    }
                }
            }
        });

        //send result after press
        LinearLayout btnNeg = mView.findViewById(R.id.btnNo);
        LinearLayout btnPos = mView.findViewById(R.id.btnYes);

        builder.setView(mView);
        final AlertDialog finalAlert = builder.create();
        btnNeg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The forced keyboard is hidden before the dialog goes away.
                imm.hideSoftInputFromWindow(etCard.getWindowToken(), 0);
                finalAlert.cancel();
            }
        });

        btnPos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only the length is tested: 12 or 13 characters pass, while 11 or 14 open the
                // error dialog.
                if (etCard.getText().toString().length() == 12 || etCard.getText().toString().length() == 13) {

                    // Stored in the field because request 2 reads it later from the worker thread.
                    newCard = etCard.getText().toString();

                    //Send card list with the new card
                    sendRequest(2);

                    // hide keyboard in alert dialog
                    imm.hideSoftInputFromWindow(etCard.getWindowToken(), 0);

                    finalAlert.cancel();
                } else {

                    // The add dialog is not cancelled here, so the user can correct the number.
                    showMessage(1, "Ошибка ввода данных", "Неправильно указана добавляемая карта премий");
                }
            }
        });

        finalAlert.show();
    }

    /**
     * The adapter calls this with the row index. The chosen number is saved as the card in use,
     * and the screen closes with RESULT_OK.
     */
    @Override
    public void onChooseItemClick(int index) {

        // Both values are written before setResult and finish.
        function.setStringResource(this, Function.HAS_BONUS_CARD, "true");
        function.setStringResource(this, Function.KEY_USE_BONUS_CARD, cardItems.get(index));

        setResult(RESULT_OK);
        finish();
    }

    /**
     * Only remembers the row and asks for confirmation; nothing is removed until the user confirms
     * while online.
     */
    @Override
    public void onDeleteItemClick(int index) {

        deleteItemCardIndex = index;

        // Type 0 shows the delete icon.
        showMaessageBtnDeleteItemDocument(0);
    }

    /**
     * Returns whether function.isOnline reports a connection. When it does not, the method also
     * shows the warning dialog, so callers only need to skip their action.
     */
    private boolean CheckInternet() {

        if (function.isOnline(this)) {

            return true;
        } else {

            showMessage(2, "Отсутствует подключение к интернету", "Восстановите соединение и повторите действие еще раз");

            return false;
        }
    }
    ///////////////////////////////////////// -- MENU -- ///////////////////////////////////////////
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        /**noinspection SimplifiableIfStatement*/
        if (id == android.R.id.home) {

            // The toolbar up arrow follows the same path as the back key, including its block
            // while a request runs.
            onBackPressed();
        }

        // super is still called for every item, the home item included.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Leaving is refused while llProgress is visible, which covers a request in flight and a
     * pending follow-up reload; otherwise the screen closes with RESULT_CANCELED.
     */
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
