/*
 * Drives the app's main menu: it restores the saved contracts from one delimited string in the
 * string store that Function wraps, and shows them in a ListView. When the user taps a contract,
 * it opens the check-list screen, unless a report for that event is already recorded for the
 * lookup date. Results from the check-list and send-data screens form a loop: check-list OK opens
 * send data, send-data cancel returns to the check list, and a finished report clears the saved
 * draft and reloads the contracts. onCreateView also offers to resume an unfinished draft and
 * starts ServiceNotification. It then starts a chain on worker threads: Firebase id and token,
 * topic subscription, a device-registration POST, and a notification-history POST whose answer is
 * merged into the locally saved history and counted. Each network result is handed back to the UI
 * thread, and is dropped if the fragment has lost its activity by then.
 */
package com.sydalor.cherysubscription.fragments;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;
import com.sydalor.cherysubscription.R;
import com.sydalor.cherysubscription.activities.ActivityCheckList;
import com.sydalor.cherysubscription.activities.ActivityNotificationHystory;
import com.sydalor.cherysubscription.activities.ActivitySendData;
import com.sydalor.cherysubscription.adapters.AdapterItemDocumentChoose;
import com.sydalor.cherysubscription.api.AppMetricaRequest;
import com.sydalor.cherysubscription.api.Function;
import com.sydalor.cherysubscription.api.MyTarget;
import com.sydalor.cherysubscription.api.Param;
import com.sydalor.cherysubscription.items.ItemDocument;
import com.sydalor.cherysubscription.items.ItemNotificationHystory;
import com.sydalor.cherysubscription.items.ItemSaveDocument;
import com.sydalor.cherysubscription.services.ServiceNotification;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Also serves as the adapter's callback, so taps on a contract row arrive in onChooseItemClick.
 */
public class FragmentMainMenu extends Fragment implements AdapterItemDocumentChoose.OnCallbackListener {

    /**
     * Request codes for startActivityForResult that onActivityResult switches on; as final fields
     * with constant initializers they are compile-time constants, which lets them be case labels,
     * and they must stay distinct.
     */
    private final int KEY_ACTIVITY_RESULT_CHECK_LIST = 2953;
    private final int KEY_ACTIVITY_RESULT_SEND_DATA = 5921;
    private final int KEY_ACTIVITY_NOTIFICATION_HYSTORY = 8463;

    /**
     * Progress and content containers are toggled as a pair: each network step shows llProgress
     * and hides llData, and its handler reverses that.
     */
    @BindView(R.id.llProgress)
    LinearLayout llProgress;
    @BindView(R.id.llData)
    LinearLayout llData;
    /**
     * These three containers are set to GONE in onCreateView and nothing in this class shows them
     * again.
     */
    @BindView(R.id.llAllBtns) LinearLayout llAllBtns;
    @BindView(R.id.llAddDocument) LinearLayout llAddDocument;
    @BindView(R.id.llNext) LinearLayout llNext;
    @BindView(R.id.lvDocuments) ListView lvDocuments;
    /**
     * Both are replaced rather than mutated by loadItemsDocument, which builds a new adapter
     * around each new list.
     */
    private AdapterItemDocumentChoose adapterItemDocumentChoose;
    private ArrayList<ItemDocument> itemsDocument;

    @BindView(R.id.llNotificationHystory) LinearLayout llNotificationHystory;
    @BindView(R.id.tvNotificationCount) TextView tvNotificationCount;
    @BindView(R.id.tvNewNotificationCount) TextView tvNewNotificationCount;

    /**
     * Used here for the key-value string store and for POST requests; throughout this class a
     * stored value of "false" is treated as nothing saved.
     */
    private Function function = new Function();

    /**
     * Tomorrow's date as zero-padded strings, set once in onCreateView and used by
     * onChooseItemClick as the lookup date; the time fields are only logged.
     */
    private String startDay = "", startMonth = "", startYear = "";
    private String startHour = "09", startMinute = "00", startSecond = "00";

    /**
     * Records of reports already sent, rebuilt from storage before each tap is checked.
     */
    private ArrayList<ItemSaveDocument> saveItemDocuments = new ArrayList<>();

    /**
     * Both start empty; did is set on the worker thread in getDidAndToken, token in its completion
     * callback, and sendDidAndToken reads them.
     */
    private String did = "", token = "";
    private ArrayList<ItemNotificationHystory> itemsNotificationHystory = new ArrayList<>();
    /**
     * Badge count of items whose isNew is "false"; saveNotificationHystory only adds to it, so
     * getNotificationHystory sets it back to 0 before each reload.
     */
    private int newNotificationsCount = 0;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_menu, container, false);

        // Binding must happen before any @BindView field is used below, or those fields are still
        // null.
        ButterKnife.bind(this, view);

        setHasOptionsMenu(true);

        llNotificationHystory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent showFilePage = new Intent(getActivity(), ActivityNotificationHystory.class);
                startActivityForResult(showFilePage, KEY_ACTIVITY_NOTIFICATION_HYSTORY);
            }
        });

        llAllBtns.setVisibility(View.GONE);
        llAddDocument.setVisibility(View.GONE);
        llNext.setVisibility(View.GONE);

        // An empty adapter is attached first so the list has one before loadItemsDocument swaps in
        // the stored contracts.
        itemsDocument = new ArrayList<>();
        adapterItemDocumentChoose = new AdapterItemDocumentChoose(getActivity(), itemsDocument);
        adapterItemDocumentChoose.setCallbackListener(this);
        lvDocuments.setAdapter(adapterItemDocumentChoose);
        lvDocuments.setOverscrollFooter(new ColorDrawable(Color.TRANSPARENT));
        lvDocuments.setVisibility(View.GONE);

        // Loading must come before checkCountSend, which walks itemsDocument and then saves and
        // reloads it.
        loadItemsDocument();

        checkCountSend();

        // Проверка на незавершенный фотоотчет
        if(function.getStringResource(getActivity(), Function.KEY_HAS_SAVE).equals("true")) {
            // Offered only when a draft report is flagged as saved; key 2 shows the document icon.
            showMaessageBtnResume(2);
        }

        // Запуск сервиса уведомлений
        if(function.getStringResource(getActivity(), Function.KEY_SERVICE_NOTIFICATION_START).equals("false")) {
            // Flag still "false": record the start and launch the service.
            function.setStringResource(getActivity(), Function.KEY_SERVICE_NOTIFICATION_START, "true");
            getActivity().startService(new Intent(getActivity(), ServiceNotification.class));
        } else if(!isMyServiceRunning(ServiceNotification.class)) {
            // Flag already set: the service is started again only if the system no longer lists it
            // as running, so a stopped service returns when this screen is created.
            function.setStringResource(getActivity(), Function.KEY_SERVICE_NOTIFICATION_START, "true");
            getActivity().startService(new Intent(getActivity(), ServiceNotification.class));
        }

        // Получение Did, Token и их регистрация
        getDidAndToken();

        // Adds one day so the lookup date is tomorrow; Calendar rolls the month and year over when
        // the day passes the end of the month.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, 1);

        if(c.get(Calendar.DATE) < 10) {
            // Day of month padded to two digits, e.g. 5 becomes "05" while 17 stays "17".
            startDay = "0" + c.get(Calendar.DATE);
        } else {
            startDay = "" + c.get(Calendar.DATE);
        }

        if((c.get(Calendar.MONTH) + 1) < 10) {
            // Calendar.MONTH is zero-based, hence the +1: index 8 becomes "09", index 11 becomes
            // "12".
            startMonth = "0" + (c.get(Calendar.MONTH) + 1);
        } else {
            startMonth = "" + (c.get(Calendar.MONTH) + 1);
        }

        startYear = "" + c.get(Calendar.YEAR);

        // Logs the lookup date in an ISO-like form with the fixed 09:00:00 time.
        Log.w("Data0", startYear + "-" + startMonth + "-" + startDay + "T" + startHour + ":" + startMinute + ":" + startSecond);

        return view;
    }

    /**
     * Rebuilds saveItemDocuments from the stored string, whose records are joined by the literal
     * word SaveItemDocument, parsing each piece with the ItemSaveDocument constructor; a stored
     * "false" leaves the list empty, so no tap is blocked.
     */
    private void loadSendItemDocument() {
        saveItemDocuments = new ArrayList<>();

        if(!function.getStringResource(getActivity(), Function.KEY_SAVE_SEND_ITEM_DOCUMENT).equals("false")) {
            String[] splitSaveItemsDocuments = function.getStringResource(getActivity(), Function.KEY_SAVE_SEND_ITEM_DOCUMENT).split("SaveItemDocument");
            for (int i = 0; i < splitSaveItemsDocuments.length; i++) {
                saveItemDocuments.add(new ItemSaveDocument(splitSaveItemsDocuments[i]));
                Log.w("saveItemDocuments", saveItemDocuments.get(saveItemDocuments.size() - 1).toString());
            }
        }
    }

    /**
     * Linear search that returns true on the first record whose eventId and date both match; an
     * empty list always gives false.
     */
    private boolean checkSendItemDocument(String event, String date) {
        // Проверяем клиент уже посылал че нить по данному событию сегодня или нет
        for (int i = 0; i < saveItemDocuments.size(); i++) {
            if(saveItemDocuments.get(i).eventId.equals(event) && saveItemDocuments.get(i).date.equals(date)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Writes the contracts as their toString values joined by "|" under KEY_ALL_DOCUMENTS, then
     * reloads them, so the list and adapter are rebuilt from the saved text; e.g. items A and B
     * store "A|B". An empty list writes nothing and leaves the stored value as it was.
     */
    private void saveItemsDocument() {
        if(itemsDocument.size() > 0) {
            StringBuilder saveItemsDocument = new StringBuilder();
            for (int i = 0; i < itemsDocument.size(); i++) {
                saveItemsDocument.append(itemsDocument.get(i).toString());
                if(i != itemsDocument.size() - 1) {
                    saveItemsDocument.append("|");
                }
            }
            function.setStringResource(getActivity(), Function.KEY_ALL_DOCUMENTS, saveItemsDocument.toString());
            Log.w("saveItemsDocument()", "Проверка сохраненных договоров");
            Log.w("KEY_ALL_DOCUMENTS", function.getStringResource(getActivity(), Function.KEY_ALL_DOCUMENTS));

            loadItemsDocument();
        }
    }

    /**
     * Parses KEY_ALL_DOCUMENTS back into ItemDocument objects and attaches a new adapter; any
     * exception while parsing hides both containers and shows the dialog asking for a reinstall.
     */
    private void loadItemsDocument() {
        try {
            String allDocuments = function.getStringResource(getActivity(), Function.KEY_ALL_DOCUMENTS);
            // split takes a regular expression, so the pipe is escaped; an unescaped "|" matches
            // the empty string and would split between every character.
            String[] splitSaveItemsDocuments = allDocuments.split("\\|");

            Log.w("FragmentMainMenu", "Проверка загруженных договоров");

            itemsDocument = new ArrayList<>();
            for (int i = 0; i < splitSaveItemsDocuments.length; i++) {
                Log.w("" + i, splitSaveItemsDocuments[i]);
                itemsDocument.add(new ItemDocument(splitSaveItemsDocuments[i]));
                Log.w("itemsDocument", "" + itemsDocument.get(itemsDocument.size() - 1).countSend);
            }
            // The previous adapter was built around the list just replaced, so a new one is
            // created and the callback registered again.
            adapterItemDocumentChoose = new AdapterItemDocumentChoose(getActivity(), itemsDocument);
            adapterItemDocumentChoose.setCallbackListener(this);
            lvDocuments.setAdapter(adapterItemDocumentChoose);
            lvDocuments.setOverscrollFooter(new ColorDrawable(Color.TRANSPARENT));
            // The list is shown only when at least one contract was parsed.
            lvDocuments.setVisibility(View.GONE);
            if(itemsDocument.size() > 0) {
                lvDocuments.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            llProgress.setVisibility(View.GONE);
            llData.setVisibility(View.GONE);
            showMessage(2, "Новые данные", "В приложении были обнаружены новые данные, его нужно переустановить");
        }
    }

    /**
     * Resets the send counter of any contract that has reached 6 or more, then saves and reloads;
     * e.g. counts 6, 2 and 7 become 0, 2 and 0.
     */
    private void checkCountSend() {
        for (int i = 0; i < itemsDocument.size(); i++) {
            if (itemsDocument.get(i).countSend >= 6) {
                itemsDocument.get(i).countSend = 0;
            }
        }
        // Saving also reloads, so itemsDocument is a freshly parsed list afterwards.
        saveItemsDocument();
    }

    @Override
    public void onChooseItemClick(int position) {
        // Logs the view event to both analytics services before the duplicate check, so it is
        // counted even when the tap is refused.
        AppMetricaRequest.addEvent(getActivity(), AppMetricaRequest.EVENTS, AppMetricaRequest.CLICK_TO_VIEW);
        MyTarget.addEvent(getActivity(), MyTarget.EVENTS, MyTarget.CLICK_TO_VIEW);
        // Reloaded on each tap so that records written by other screens since the last check are
        // taken into account.
        loadSendItemDocument();
        // The key is built as "dd.MM.yyyy" from startDay, startMonth and startYear, which hold the
        // day after the view was created.
        if (!checkSendItemDocument(itemsDocument.get(position).event, startDay + "." + startMonth + "." + startYear)) {
            Intent showFilePage = new Intent(getActivity(), ActivityCheckList.class);
            // The ItemDocument object itself goes in the extra here, while the resume paths pass
            // the stored KEY_ITEM_DOCUMENT string under the same key.
            showFilePage.putExtra("itemDocument", itemsDocument.get(position));
            startActivityForResult(showFilePage, KEY_ACTIVITY_RESULT_CHECK_LIST);
        } else {
            // Refused tap: a warning dialog says the report and payment for this request were
            // already done.
            showMessage(2, "Заявка на сегодня была выполнена", "Отправление данных и оплата по данной заявке сегодня были выполнены");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Drives the report flow between the check-list and send-data screens by request code and
        // result code.
        switch (requestCode) {
            case KEY_ACTIVITY_RESULT_CHECK_LIST:
                // From the check list, OK moves on to send data, a cancel does nothing, and a
                // finished report clears the draft and reloads the contracts.
                if(resultCode == Activity.RESULT_OK) {
                    Intent showFilePage = new Intent(getActivity(), ActivitySendData.class);
                    startActivityForResult(showFilePage, KEY_ACTIVITY_RESULT_SEND_DATA);
                } else if(resultCode == Activity.RESULT_CANCELED) {

                } else if(resultCode == ActivitySendData.RESULT_REPORT_FINISHED) {
                    clearLastPhotoReport();

                    loadItemsDocument();
                }
                break;
            case KEY_ACTIVITY_RESULT_SEND_DATA:
                if(resultCode == Activity.RESULT_OK) {

                } else if(resultCode == Activity.RESULT_CANCELED) {
                    // Cancelling send data reopens the check list with the saved contract string,
                    // so the user can step back and forth between the two screens.
                    Intent showFilePage = new Intent(getActivity(), ActivityCheckList.class);
                    showFilePage.putExtra("itemDocument", function.getStringResource(getActivity(), Function.KEY_ITEM_DOCUMENT));
                    startActivityForResult(showFilePage, KEY_ACTIVITY_RESULT_CHECK_LIST);
                } else if(resultCode == ActivitySendData.RESULT_REPORT_FINISHED) {
                    clearLastPhotoReport();

                    loadItemsDocument();

                    // Runs after the reload so the counter reset applies to the list just read
                    // from storage, and saves it.
                    checkCountSend();
                }
                break;
            case KEY_ACTIVITY_NOTIFICATION_HYSTORY:
                // Any result from the history screen marks every item as seen by setting isNew to
                // "true", so none is counted as new; the history is then saved and fetched again.
                for (int i = 0; i < itemsNotificationHystory.size(); i++) {
                    itemsNotificationHystory.get(i).isNew = "true";
                }
                saveNotificationHystory();
                getNotificationHystory();
                break;
        }
    }

    /**
     * Writes "false" to every key of the in-progress report, so the resume check in onCreateView
     * no longer fires; reading each value back afterwards only logs it.
     */
    private void clearLastPhotoReport() {
        function.setStringResource(getActivity(), Function.KEY_HAS_SAVE, "false");
        function.setStringResource(getActivity(), Function.KEY_IS_SEND, "false");
        function.setStringResource(getActivity(), Function.KEY_IS_SHOW_HELP_CHECK_LIST, "false");
        function.setStringResource(getActivity(), Function.KEY_ITEM_DOCUMENT, "false");
        function.setStringResource(getActivity(), Function.KEY_DATE, "false");
        function.setStringResource(getActivity(), Function.KEY_TIME, "false");
        function.setStringResource(getActivity(), Function.KEY_NUM_SECTION, "false");
        function.setStringResource(getActivity(), Function.KEY_UID_SECTION, "false");
        function.setStringResource(getActivity(), Function.KEY_NAME_SECTION, "false");
        function.setStringResource(getActivity(), Function.KEY_CURRENT_ADD_ITEMS, "false");
        function.setStringResource(getActivity(), Function.KEY_ALL_ITEMS_PHOTO_REPORT, "false");
        function.setStringResource(getActivity(), Function.KEY_IS_SHOW_HELP_SEND_DATA, "false");

        Log.w("FragmentMainMenu", "Отчистка последнего фотоотчета");
        Log.w("KEY_HAS_SAVE", function.getStringResource(getActivity(), Function.KEY_HAS_SAVE));
        Log.w("KEY_IS_SEND", function.getStringResource(getActivity(), Function.KEY_IS_SEND));
        Log.w("KEY_IS_SHOW_HELP_CHECK_LIST", function.getStringResource(getActivity(), Function.KEY_IS_SHOW_HELP_CHECK_LIST));
        Log.w("KEY_ITEM_DOCUMENT", function.getStringResource(getActivity(), Function.KEY_ITEM_DOCUMENT));
        Log.w("KEY_DATE", function.getStringResource(getActivity(), Function.KEY_DATE));
        Log.w("KEY_TIME", function.getStringResource(getActivity(), Function.KEY_TIME));
        Log.w("KEY_NUM_SECTION", function.getStringResource(getActivity(), Function.KEY_NUM_SECTION));
        Log.w("KEY_UID_SECTION", function.getStringResource(getActivity(), Function.KEY_UID_SECTION));
        Log.w("KEY_NAME_SECTION", function.getStringResource(getActivity(), Function.KEY_NAME_SECTION));
        Log.w("KEY_CURRENT_ADD_ITEMS", function.getStringResource(getActivity(), Function.KEY_CURRENT_ADD_ITEMS));
        Log.w("KEY_ALL_ITEMS_PHOTO_REPORT", function.getStringResource(getActivity(), Function.KEY_ALL_ITEMS_PHOTO_REPORT));
        Log.w("KEY_IS_SHOW_HELP_SEND_DATA", function.getStringResource(getActivity(), Function.KEY_IS_SHOW_HELP_SEND_DATA));
    }

    /**
     * Метод выведения Alert диалоговых окон
     *
     * @param keyIcon - ключ определения иконки (0 - позитивная, 1 - негативная, 2 - предупреждение)
     * @param title   - заголовок сообщения
     * @param message - тело сообщения
     */
    private void showMessage(int keyIcon, String title, String message) {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        LayoutInflater factory = getLayoutInflater();
        View view = factory.inflate(R.layout.alert_dialog_btn, null);
        ImageView ivPositive = view.findViewById(R.id.ivPositive);
        ImageView ivNegative = view.findViewById(R.id.ivNegative);
        ImageView ivWarning = view.findViewById(R.id.ivWarning);
        // Only the icon matching keyIcon is shown; a value other than 0, 1 or 2 leaves the
        // layout's own visibility.
        switch (keyIcon) {
            case 2:
                ivPositive.setVisibility(View.GONE);
                ivNegative.setVisibility(View.GONE);
                ivWarning.setVisibility(View.VISIBLE);
                break;
            case 1:
                ivPositive.setVisibility(View.GONE);
                ivNegative.setVisibility(View.VISIBLE);
                ivWarning.setVisibility(View.GONE);
                break;
            case 0:
                ivPositive.setVisibility(View.VISIBLE);
                ivNegative.setVisibility(View.GONE);
                ivWarning.setVisibility(View.GONE);
                break;
        }
        TextView tvTitle = view.findViewById(R.id.tvTitle);
        tvTitle.setText(title);
        TextView tvMessage = view.findViewById(R.id.tvMessage);
        tvMessage.setText(message);
        final LinearLayout btnOk = view.findViewById(R.id.btnOk);
        alert.setView(view);
        // The dialog is created before the OK listener is set so that the listener can cancel this
        // instance.
        final AlertDialog alertDialog = alert.create();
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.cancel();
            }
        });
        alertDialog.show();
    }

    /**
     * Resume prompt for a saved draft; keyIcon picks among the delete, warning and document icons
     * in the same way showMessage picks its icons.
     */
    private void showMaessageBtnResume(int keyIcon) {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        LayoutInflater factory = getLayoutInflater();
        View view = factory.inflate(R.layout.alert_dialog_btns, null);
        // Not cancelable by back press or an outside tap, so the user must answer with one of the
        // two buttons.
        alert.setCancelable(false);
        ImageView ivDelete = view.findViewById(R.id.ivDelete);
        ImageView ivWarning = view.findViewById(R.id.ivWarning);
        ImageView ivDocument = view.findViewById(R.id.ivDocument);
        switch (keyIcon) {
            case 2:
                ivDelete.setVisibility(View.GONE);
                ivWarning.setVisibility(View.GONE);
                ivDocument.setVisibility(View.VISIBLE);
                break;
            case 1:
                ivDelete.setVisibility(View.GONE);
                ivWarning.setVisibility(View.VISIBLE);
                ivDocument.setVisibility(View.GONE);
                break;
            case 0:
                ivDelete.setVisibility(View.VISIBLE);
                ivWarning.setVisibility(View.GONE);
                ivDocument.setVisibility(View.GONE);
                break;
        }
        TextView tvTitle = view.findViewById(R.id.tvTitle);
        tvTitle.setText("Незавершенный фотоотчет");
        TextView tvMessage = view.findViewById(R.id.tvMessage);
        tvMessage.setText("Ранее вы уже начали создавать фотоотчет, если вы хотите его продожить нажмите \"Да\", иначе нажмите \"Нет\", тогда данные будут отчищены и вы сможете начать новый фотоотчет");
        final LinearLayout btnNo = view.findViewById(R.id.btnNo);
        final LinearLayout btnYes = view.findViewById(R.id.btnYes);
        alert.setView(view);
        final AlertDialog alertDialog = alert.create();
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // "No" discards the draft, so this screen will not ask again the next time it is
                // created.
                clearLastPhotoReport();

                alertDialog.cancel();
            }
        });

        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // "Yes" resumes at the stage reached: a saved but unsent draft reopens the check
                // list with the stored contract, and a saved and sent draft opens send data; if
                // KEY_HAS_SAVE is no longer "true", the dialog just closes.
                if(function.getStringResource(getActivity(), Function.KEY_HAS_SAVE).equals("true") && !function.getStringResource(getActivity(), Function.KEY_IS_SEND).equals("true")) {
                    Intent showFilePage = new Intent(getActivity(), ActivityCheckList.class);
                    showFilePage.putExtra("itemDocument", function.getStringResource(getActivity(), Function.KEY_ITEM_DOCUMENT));
                    startActivityForResult(showFilePage, KEY_ACTIVITY_RESULT_CHECK_LIST);
                } else if(function.getStringResource(getActivity(), Function.KEY_HAS_SAVE).equals("true") && function.getStringResource(getActivity(), Function.KEY_IS_SEND).equals("true")) {
                    Intent showFilePage = new Intent(getActivity(), ActivitySendData.class);
                    startActivityForResult(showFilePage, KEY_ACTIVITY_RESULT_SEND_DATA);
                }

                alertDialog.cancel();
            }
        });
        alertDialog.show();
    }

    /**
     * Метод проверки запущен-ли сервис
     *
     * @param serviceClass - класс нужного определяемого сервиса
     * @return - состояние запущенного сервиса, запущен или нет
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        // Compares class names of running services; since Android 8 getRunningServices returns
        // only the caller's own services, which still covers this app's ServiceNotification.
        ActivityManager manager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Метод запроса Did и Token для работы уведомлений
     */
    public void getDidAndToken() {
        // Progress stays visible until the subscription callback restores the content view.
        llProgress.setVisibility(View.VISIBLE);
        llData.setVisibility(View.GONE);
    // Получить did телефона
    new Thread(new Runnable() {
        @Override
        public void run() {

        // getId returns the id directly, so it is read on this worker thread.
        did = FirebaseInstanceId.getInstance().getId();
        Log.w("Firebase Did", did);

        // Получить токен
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(@NonNull Task<InstanceIdResult> task) {
    // On failure token keeps its current value, empty on the first run, and the rest of the chain
    // goes on regardless.
    if (!task.isSuccessful()) {
        Log.w("Firebace Error", "getInstanceId failed", task.getException());
        return;
    }

    // Get new Instance ID Token
    token = task.getResult().getToken();

    Log.w("Firebase Token", token);
            }
        });

        // Подписываемся на chery-sub
        FirebaseMessaging.getInstance().subscribeToTopic("chery-sub").addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
        // Runs whether the subscription succeeded or failed: the outcome is only logged and
        // registration proceeds either way.
        String msg = "Выполнена подписка устройства на chery-sub";
        if (!task.isSuccessful()) {
            msg = "Ошибка подписи устройства на chery-sub";
        }
        Log.w("FragmentService", msg);

        if(getActivity() == null) {
            return;
        }
        // The token callback and this one complete independently, so sendDidAndToken reads token
        // as it stands at this point.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
            llProgress.setVisibility(View.GONE);
            llData.setVisibility(View.VISIBLE);

            // Отправить Did и Token
            sendDidAndToken();
            }
        });
            }
        });
        }
    }).start();
    }

    /**
     * Метод посылки Did и Token для отправки нужных уведомлений
     */
    private void sendDidAndToken() {
        // Runs the registration request on a worker thread and passes the answer back to the UI
        // thread.
        llProgress.setVisibility(View.VISIBLE);
        llData.setVisibility(View.GONE);

        new Thread(new Runnable() {
            @Override
            public void run() {
            final String answerJson;
        // Form fields of the register-device call: the device id, the token, the stored phone
        // number and the topic the device subscribed to.
        ArrayList<Param> params = new ArrayList<>();
        params.add(new Param("action", "register-device"));
        params.add(new Param("did", did));
        params.add(new Param("phone_token", token));
        params.add(new Param("phone", function.getStringResource(getActivity(), Function.KEY_PHONE)));
        params.add(new Param("topic", "chery-sub"));

        Log.w("action", "register-device");
        Log.w("did", did);
        Log.w("phone_token", token);
        // The regex "." matches every character, so the phone number is logged as asterisks only;
        // e.g. 11 digits give 11 asterisks.
        Log.w("phone", function.getStringResource(getActivity(), Function.KEY_PHONE).replaceAll(".", "*"));
        Log.w("topic", "chery-sub");
        answerJson = function.postRequest("https://app.example/push/push_all.php", params);

            // Drops the answer if the fragment was detached during the request.
            if(getActivity() == null) {
                return;
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    parseDidAndToken("sendDidAndToken()", answerJson);
                }
            });
            }
        }).start();
    }

    /**
     * The server answer is only logged and not inspected; whatever it says, the content view is
     * restored and the notification history is fetched.
     */
    private void parseDidAndToken(String where, String answerJson) {
        Log.w("FragmentService - parseDidAndToken(), " + where, answerJson);
        try {
            llProgress.setVisibility(View.GONE);
            llData.setVisibility(View.VISIBLE);

            // This also refreshes the counters, since getNotificationHystory resets them and its
            // answer recomputes them.
            getNotificationHystory();
        } catch (Exception e) {
            e.printStackTrace();
            llProgress.setVisibility(View.GONE);
            llData.setVisibility(View.VISIBLE);
            showMessage(1, "Ошибка работы с сервером",
                    "Проблемы при проверке данных отвечающих за полуение уведомлений");
        }
    }

    /**
     * Resets the new-item counter and shows an interim label with the in-memory count. It then
     * POSTs the topic, a fixed date and the stored phone on a worker thread, and the answer goes
     * to parseNotificationHystory on the UI thread.
     */
    private void getNotificationHystory() {
        llProgress.setVisibility(View.VISIBLE);
        llData.setVisibility(View.GONE);

        newNotificationsCount = 0;
        // Interim label; saveNotificationHystory later replaces it with the "Уведомления (N)"
        // form.
        tvNotificationCount.setText("Ваши уведомления: " + itemsNotificationHystory.size());
        tvNewNotificationCount.setText("" + newNotificationsCount);

        new Thread(new Runnable() {
            @Override
            public void run() {
            final String answerJson;

        ArrayList<Param> params = new ArrayList<>();
        params.add(new Param("topic", "chery-sub"));
        params.add(new Param("date", "09.03.2023"));
        params.add(new Param("phone", function.getStringResource(getActivity(), Function.KEY_PHONE)));
        answerJson = function.postRequest("https://app.example/push/push_get.php", params);

            if(getActivity() == null) {
                return;
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    parseNotificationHystory("Загрузка истории уведомлений", answerJson);
                }
            });
            }
        }).start();
    }

    /**
     * Handles three outcomes: this exact failure text shows an error, "[]" keeps the saved
     * history, and anything else is parsed as a JSON array of notifications and merged into the
     * history.
     */
    private void parseNotificationHystory(String where, String answerJson) {
        Log.w("parseNotificationHystory(), " + where, answerJson);
        if(answerJson.equals("Ошибка при выполнении пост запроса")) {
            llProgress.setVisibility(View.GONE);
            llData.setVisibility(View.VISIBLE);
            showMessage(1, "Ошибка работы с сервером", "Проблемы при выполнении запроса");
        } else if(answerJson.equals("[]")) {
            llProgress.setVisibility(View.GONE);
            llData.setVisibility(View.VISIBLE);
            // nothing new: the saved history still fills the counters
            loadNotificationHystory();
            saveNotificationHystory();
        } else {
            try {
                llProgress.setVisibility(View.GONE);
                llData.setVisibility(View.VISIBLE);

                // Parsing comes before loadNotificationHystory, so invalid JSON reaches the catch
                // before the in-memory list is replaced.
                JSONArray jsonArray = new JSONArray(answerJson);
                // The saved history is reloaded into memory so that the server items are merged
                // with what is stored, not with an older in-memory list.
                loadNotificationHystory();
                Log.w("parseNotificationHystory() ", jsonArray.toString());
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    Log.w("parseNotificationHystory() " + i, jsonObject.toString());

                    // getString throws when a key is missing, which ends the loop in the catch;
                    // items added before that stay in memory but are not saved.
                    String id = jsonObject.getString("ID");
                    String dateTime = jsonObject.getString("DateTime");
                    String messageText = jsonObject.getString("MessageText");

                    // Items whose ID is already known are skipped, so repeated fetches do not
                    // duplicate the history.
                    boolean exists = false;
                    for (int j = 0; j < itemsNotificationHystory.size(); j++) {
                        if(id.equals(itemsNotificationHystory.get(j).id)) {
                            exists = true;
                            break;
                        }
                    }

                    if(!exists) {
                        // Placement depends on whether any history was stored before this fetch,
                        // because the key is only written after the loop. With nothing stored,
                        // items are appended in server order. Otherwise each item is put at the
                        // front, e.g. stored history H and answer [A, B] give [B, A, H].
                        if(function.getStringResource(getActivity(), Function.KEY_SAVE_ALL_NOTIFICATION_HYSTORY).equals("false")) {
                            // New items get isNew "false", which saveNotificationHystory counts
                            // toward the badge.
                            itemsNotificationHystory.add(new ItemNotificationHystory(id, dateTime, messageText, "false"));
                        } else {
                            itemsNotificationHystory.add(0, new ItemNotificationHystory(id, dateTime, messageText, "false"));
                        }
                    }
                }

                // Saving also recomputes the badge from every item still marked "false".
                saveNotificationHystory();
            } catch (Exception e) {
                e.printStackTrace();
                llProgress.setVisibility(View.GONE);
                llData.setVisibility(View.VISIBLE);
                showMessage(1, "Ошибка работы с сервером",
                        "Проблемы при получении списка уведомлений");
            }
        }
    }

    /**
     * Adds the count of items with isNew "false" to newNotificationsCount and stores every item
     * followed by the literal separator itemsNotificationHystory. E.g. three items with two still
     * "false" store three records, showing "Уведомления (3)" and a badge of 2 after a reset. An
     * empty list writes nothing but still updates both labels.
     */
    private void saveNotificationHystory() {
        if(itemsNotificationHystory.size() > 0) {
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < itemsNotificationHystory.size(); i++) {
                if(itemsNotificationHystory.get(i).isNew.equals("false")) {
                    newNotificationsCount++;
                }

                stringBuilder.append(itemsNotificationHystory.get(i).toString());
                // The separator also follows the last item; String.split drops the trailing empty
                // piece, so loading does not create an empty item.
                stringBuilder.append("itemsNotificationHystory");
            }
            function.setStringResource(getActivity(), Function.KEY_SAVE_ALL_NOTIFICATION_HYSTORY, stringBuilder.toString());
        }

        tvNotificationCount.setText("Уведомления (" + itemsNotificationHystory.size() + ")");
        tvNewNotificationCount.setText("" + newNotificationsCount);
    }

    /**
     * Replaces the in-memory list with the stored history, split on the same separator that
     * saveNotificationHystory writes; a stored "false" gives an empty list.
     */
    private void loadNotificationHystory() {
        itemsNotificationHystory = new ArrayList<>();

        if(!function.getStringResource(getActivity(), Function.KEY_SAVE_ALL_NOTIFICATION_HYSTORY).equals("false")) {
            String[] splitSaveNotificationHystorys = function.getStringResource(getActivity(), Function.KEY_SAVE_ALL_NOTIFICATION_HYSTORY).split("itemsNotificationHystory");
            for (int i = 0; i < splitSaveNotificationHystorys.length; i++) {
                itemsNotificationHystory.add(new ItemNotificationHystory(splitSaveNotificationHystorys[i]));
            }
        }
    }
}
