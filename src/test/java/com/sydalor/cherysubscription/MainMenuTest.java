/*
 * Robolectric tests of the main menu for a registered user with one contract, run against the
 * local test server. mainMenu builds the screen and waits until three new notifications are
 * counted, which also shows that background loading finished. section taps a menu item and waits
 * until the shown fragment has a view and any progress panel in it is hidden. The tests cover
 * device registration and counters, marking notifications read, switching sections, adding and
 * guarding contracts, the scanner result and bonus cards.
 */
package com.sydalor.cherysubscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.sydalor.cherysubscription.activities.ActivityMainMenu;
import com.sydalor.cherysubscription.fragments.FragmentBonusCards;
import com.sydalor.cherysubscription.fragments.FragmentDocuments;
import com.sydalor.cherysubscription.fragments.FragmentFeedback;
import com.sydalor.cherysubscription.fragments.FragmentHystory;
import com.sydalor.cherysubscription.fragments.FragmentMainMenu;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainMenuTest extends AppTest {

  private ActivityMainMenu mainMenu() {
    registeredUser("05.03.2026");
    ActivityMainMenu menu = Robolectric.buildActivity(ActivityMainMenu.class).setup().get();
    // The count comes from a background request, so the looper is spun until the badge reads 3.
    waitFor(() -> text(menu, R.id.tvNewNotificationCount).equals("3"));
    return menu;
  }

  private static String text(Activity activity, int id) {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }

  private static Fragment shown(FragmentActivity activity) {
    // Returns the fragment currently in the content frame, whichever section that is.
    return activity.getSupportFragmentManager().findFragmentById(R.id.flContent);
  }

  private static void section(ActivityMainMenu menu, int item) {
    assertTrue(shadowOf(menu).clickMenuItem(item));
    // Fragments attach asynchronously, and the progress lookup below needs the view to exist.
    waitFor(() -> shown(menu).getView() != null);
    View progress = shown(menu).getView().findViewById(R.id.llProgress);
    // Sections without a progress panel pass at once; the others pass when their loading ends.
    waitFor(() -> progress == null || progress.getVisibility() != View.VISIBLE);
  }

  @Test
  public void mainMenuListsContractsRegistersDeviceAndCountsNotifications() {
    ActivityMainMenu menu = mainMenu();
    assertEquals("Уведомления (3)", text(menu, R.id.tvNotificationCount));
    assertEquals(1, ((ListView) menu.findViewById(R.id.lvDocuments)).getAdapter().getCount());
    // Registration is checked on the server side: the first stored device record must carry the
    // user's phone and the app tag.
    String[] device = server.devices.values().iterator().next();
    assertEquals(PHONE, device[1]);
    assertEquals("chery-sub", device[2]);
    assertTrue(device[0].endsWith(":token"));
    assertEquals("true", get("chery_sub_key_service_notification_start4"));
    boolean serviceStarted = false;
    // Drains every started service, so a notification service started among others still counts.
    for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) {
      serviceStarted |= service.getComponent() != null && service.getComponent().getClassName().endsWith(".ServiceNotification");
    }
    assertTrue(serviceStarted);

    // nothing new on the server: the saved history still fills the counters
    server.messages.clear();
    ActivityMainMenu again = Robolectric.buildActivity(ActivityMainMenu.class).setup().get();
    waitFor(() -> text(again, R.id.tvNotificationCount).equals("Уведомления (3)"));
    assertEquals("3", text(again, R.id.tvNewNotificationCount));
  }

  @Test
  public void leavingTheHistoryMarksNotificationsRead() {
    ActivityMainMenu menu = mainMenu();
    click(menu.findViewById(R.id.llNotificationHystory));
    Activity history = openStarted(menu);
    ListView list = history.findViewById(R.id.lvNotificationHystory);
    assertEquals(3, list.getAdapter().getCount());
    // Going back from the history marks the messages read, and returnResult hands that back so the
    // menu refreshes.
    history.onBackPressed();
    returnResult(menu, history);
    waitFor(() -> text(menu, R.id.tvNotificationCount).equals("Уведомления (3)"));
    // The total stays at 3 while the unread badge drops to 0.
    assertEquals("0", text(menu, R.id.tvNewNotificationCount));
  }

  @Test
  public void eachMenuItemShowsItsSection() {
    ActivityMainMenu menu = mainMenu();
    Object[][] sections = {{R.id.itemDocuments, FragmentDocuments.class}, {R.id.itemBonusCards, FragmentBonusCards.class},
        {R.id.itemHystory, FragmentHystory.class}, {R.id.itemFeedback, FragmentFeedback.class}, {R.id.itemMainMenu, FragmentMainMenu.class}};
    // The list ends with the main menu item, so the screen is left in its home section.
    for (Object[] item : sections) {
      section(menu, (Integer) item[0]);
      assertEquals(item[1], shown(menu).getClass());
    }
  }

  private AlertDialog addContractDialog(ActivityMainMenu menu) {
    click(menu.findViewById(R.id.llAddDocument));
    // Only the tail ND000103 is typed; the stored contract later holds the full LVTDB21B8ND000103.
    typeInDialog(R.id.etVin, "ND000103");
    clickDialog(R.id.btnYes);
    // The model list appears in a new dialog once the server answers, so dialog() is polled until
    // it holds one.
    waitFor(() -> dialog().findViewById(R.id.lvWhatAutho) != null);
    clickRow((ListView) dialog().findViewById(R.id.lvWhatAutho), 0, 0);
    return dialog();
  }

  @Test
  public void contractAddedInDocumentsIsInTheMainList() {
    ActivityMainMenu menu = mainMenu();
    section(menu, R.id.itemDocuments);
    AlertDialog add = addContractDialog(menu);
    ((EditText) add.findViewById(R.id.etEvent)).setText("EV-9");
    ((EditText) add.findViewById(R.id.etCarName)).setText("Tiggo 8 Pro");
    // The keys are typed one by one so that the date field's watcher turns 10042026 into
    // 10.04.2026.
    typeKeys(add.findViewById(R.id.etDate), "10042026");
    click(add.findViewById(R.id.btnYes));
    // A new contract is appended after a | separator, holding event, car, date and VIN followed by
    // the same defaults as the first contract.
    assertTrue(get("chery_sub_key_all_documents4").endsWith("|EV-9;Tiggo 8 Pro;10.04.2026;LVTDB21B8ND000103;Не указано;;0;false,false"));
    section(menu, R.id.itemMainMenu);
    // The main list reloads only after switching back, and then it shows both contracts.
    waitFor(() -> ((ListView) menu.findViewById(R.id.lvDocuments)).getAdapter().getCount() == 2);
  }

  @Test
  public void theOnlyContractCannotBeDeleted() {
    ActivityMainMenu menu = mainMenu();
    section(menu, R.id.itemDocuments);
    // Presses the delete button of row 0 while just one contract is saved.
    clickRow((ListView) menu.findViewById(R.id.lvDocuments), 0, R.id.llCardDelete);
    assertTrue(dialogText(), dialogText().startsWith("Удаление невозможно"));
    // The saved list still starts with the original contract.
    assertTrue(get("chery_sub_key_all_documents4").startsWith("EV-1;"));
  }

  @Test
  public void scanResultReachesTheEventField() {
    ActivityMainMenu menu = mainMenu();
    section(menu, R.id.itemDocuments);
    AlertDialog add = addContractDialog(menu);
    click(add.findViewById(R.id.llAddEventId));
    // The add dialog starts the barcode scanner for a result.
    Intent scan = shadowOf(menu).getNextStartedActivityForResult().intent;
    assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
    // Feeding the scan back fills the event field of the dialog that is still open.
    shadowOf(menu).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "EV-4711"));
    assertEquals("EV-4711", ((EditText) add.findViewById(R.id.etEvent)).getText().toString());
  }

  @Test
  public void cardAddedAndChosenIsShownAsUsed() {
    ActivityMainMenu menu = mainMenu();
    section(menu, R.id.itemBonusCards);
    ListView list = menu.findViewById(R.id.lvCard);
    waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
    // The phone-number card is the only card, so it cannot be deleted either.
    clickRow(list, 0, R.id.llCardDelete);
    assertTrue(dialogText(), dialogText().startsWith("Удаление невозможно"));
    click(menu.findViewById(R.id.llAddCardNumber));
    typeInDialog(R.id.etCard, "1234567890123");
    clickDialog(R.id.btnYes);
    waitFor(() -> list.getAdapter().getCount() == 2);
    // Tapping the number in the second row makes the new card the one in use, both on screen and
    // in storage.
    clickRow(list, 1, R.id.llCardNumber);
    assertEquals("Используемая карта премий:\n№ 1234567890123", text(menu, R.id.tvChooseCard));
    assertEquals("1234567890123", get("chery_sub_key_use_bonus_card4"));
  }
}
