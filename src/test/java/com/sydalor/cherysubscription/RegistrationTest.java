/*
 * Drives the registration flow screen by screen: phone entry, code confirmation, personal data,
 * bonus cards and contracts. Each test seeds the preferences under keys ending in 4 and the
 * AppServerStub users, and the same startStep call then yields a different screen depending on
 * that state. Assertions check what each screen writes to preferences, what reaches the server's
 * users and which activity it starts next. Server calls are awaited with waitFor before asserting,
 * and returnResult hands each finished screen's result back to the screen that opened it, as on a
 * device.
 */
package com.sydalor.cherysubscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.sydalor.cherysubscription.authorization.ActivityAuthorization2Code;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLog;

import stubs.server.AppServerStub;

public class RegistrationTest extends AppTest {

  /**
   * Reads the current text of any TextView, EditText included, so that assertions compare plain
   * strings.
   */
  private static String text(Activity activity, int id) {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }

  @Test
  public void phoneStepRefusesEmptyPhone() {
    Activity phone = startStep(null);
    // With no phone typed, the send button must show the input-error dialog.
    click(phone.findViewById(R.id.llBtnSendPhone));
    assertTrue(dialogText(), dialogText().startsWith("Ошибка ввода данных"));
    // A partial number such as 99912 is refused as well: neither is the code step opened nor is a
    // user created on the server.
    type(phone, R.id.etPhone, "99912");
    click(phone.findViewById(R.id.llBtnSendPhone));
    assertEquals(null, startedClass(phone));
    assertTrue(server.users.isEmpty());
  }

  @Test
  public void phoneStepOpensCodeStepWithServerCode() {
    Activity phone = startStep(null);
    type(phone, R.id.etPhone, PHONE);
    click(phone.findViewById(R.id.llBtnSendPhone));
    // The next activity appears only after the server has answered, so the test polls for it
    // before reading the intent.
    waitFor(() -> startedClass(phone) != null);
    Intent code = shadowOf(phone).peekNextStartedActivity();
    assertEquals(".authorization.ActivityAuthorization2Code", startedClass(phone));
    // The code step receives the activation code the server generated for this phone, together
    // with the phone itself.
    assertEquals(server.users.get(PHONE).code, code.getStringExtra("activationCode"));
    assertEquals(PHONE, code.getStringExtra("phone"));
  }

  @Test
  public void codeStepRefusesWrongCodeAndStoresStatus() {
    server.user(PHONE).code = "4821";
    // The code step is built directly with the extras the phone step would pass, and the server
    // holds the same code.
    Intent intent = new Intent(app, ActivityAuthorization2Code.class).putExtra("activationCode", "4821").putExtra("phone", PHONE);
    Activity code = Robolectric.buildActivity(ActivityAuthorization2Code.class, intent).setup().get();
    type(code, R.id.etCode, "1111");
    click(code.findViewById(R.id.llBtnAcceptCode));
    // A wrong code shows a dialog and empties the field, so the user retypes from scratch.
    assertTrue(dialogText(), dialogText().contains("неверный код"));
    assertEquals("", text(code, R.id.etCode));
    type(code, R.id.etCode, "4821");
    click(code.findViewById(R.id.llBtnAcceptCode));
    // The right code finishes the screen with RESULT_OK after storing the identity: has-id true,
    // registered and blocked both 0, and the phone.
    waitFor(code::isFinishing);
    assertEquals(Activity.RESULT_OK, shadowOf(code).getResultCode());
    assertEquals("true", get("chery_sub_has_id4"));
    assertEquals("0", get("chery_sub_key_registered4"));
    assertEquals("0", get("chery_sub_key_blocked4"));
    assertEquals(PHONE, get("chery_sub_key_phone4"));
  }

  @Test
  public void blockedUserIsRefusedOnStartScreen() {
    // A blocked user still gets through phone and code; the refusal comes only when the results
    // travel back to the start screen.
    server.user(PHONE).blocked = true;
    Activity[] start = new Activity[1];
    Activity phone = startStep(start);
    type(phone, R.id.etPhone, PHONE);
    click(phone.findViewById(R.id.llBtnSendPhone));
    waitFor(() -> startedClass(phone) != null);
    Activity code = openStarted(phone);
    type(code, R.id.etCode, server.users.get(PHONE).code);
    click(code.findViewById(R.id.llBtnAcceptCode));
    waitFor(code::isFinishing);
    // Results are returned from code to phone and then from phone to start, in the order in which
    // the activity stack unwinds.
    returnResult(phone, code);
    returnResult(start[0], phone);
    assertTrue(dialogText(), dialogText().contains("заблокирован"));
    // The start screen drops the stored identity (has-id false) and opens nothing further.
    assertEquals("false", get("chery_sub_has_id4"));
    assertEquals(null, startedClass(start[0]));
  }

  /**
   * Seeds the state left by a confirmed code, with registered "0" for a new user or "1" for one
   * the server already knows, so that startStep lands on the personal data screen.
   */
  private Activity personalDataStep(String registered) {
    set("chery_sub_has_id4", "true");
    set("chery_sub_key_registered4", registered);
    set("chery_sub_key_blocked4", "0");
    set("chery_sub_key_phone4", PHONE);
    return startStep(null);
  }

  @Test
  public void newUserPersonalDataIsCheckedAndExported() {
    Activity data = personalDataStep("0");
    type(data, R.id.etLastname, "Сидоров");
    type(data, R.id.etName, "Иван");
    type(data, R.id.etPatronymic, "Петрович");
    // typeKeys feeds the birthday one key at a time, so the field's formatting inserts the dots:
    // 31021990 is shown as 31.02.1990, as checked below.
    typeKeys(data.findViewById(R.id.etBirthday), "31021990");
    ((RadioButton) data.findViewById(R.id.rbMan)).setChecked(true);
    // The email is still empty, so the form reports missing data before it looks at the date.
    click(data.findViewById(R.id.llBtnNext));
    assertTrue(dialogText(), dialogText().equals("Ошибка ввода данных: Указаны не все данные"));
    type(data, R.id.etEmail, "ivan@example.com");
    click(data.findViewById(R.id.llBtnNext));
    assertEquals("31.02.1990", text(data, R.id.etBirthday));
    // 31 February passes the formatting but is rejected as a date.
    assertTrue(dialogText(), dialogText().startsWith("Ошибка ввода даты рождения"));
    // The field is cleared first so that the new digits don't append to the old ones.
    type(data, R.id.etBirthday, "");
    typeKeys(data.findViewById(R.id.etBirthday), "15051990");
    click(data.findViewById(R.id.llBtnNext));
    waitFor(data::isFinishing);
    assertEquals(Activity.RESULT_OK, shadowOf(data).getResultCode());
    assertEquals("true", get("chery_sub_has_profile4"));
    // The profile is stored with the birthday as year-month-day and the gender as male, and the
    // same values reach the server user.
    assertEquals("1990-05-15", get("chery_sub_key_birthday4"));
    assertEquals("male", get("chery_sub_key_gender4"));
    AppServerStub.User user = server.users.get(PHONE);
    assertEquals("Сидоров", user.lastName);
    assertEquals("1990-05-15", user.birthday);
    // No log line may contain the email or the last name entered above.
    for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
      assertFalse(item.tag + ": " + item.msg, ("" + item.msg).contains("ivan@example.com") || ("" + item.msg).contains("Сидоров"));
    }
  }

  @Test
  public void returningUserProfileIsImported() {
    AppServerStub.User user = server.user(PHONE);
    user.registered = true;
    user.name = "Анна";
    user.middleName = "Сергеевна";
    user.lastName = "Иванова";
    user.birthday = "1985-11-03";
    user.gender = "female";
    user.email = "anna@example.com";
    // With registered "1" the screen loads the profile from the server, and the fields fill in
    // later, so the test waits for the name.
    Activity data = personalDataStep("1");
    waitFor(() -> text(data, R.id.etName).length() > 0);
    assertEquals("Иванова", text(data, R.id.etLastname));
    assertEquals("Сергеевна", text(data, R.id.etPatronymic));
    assertEquals("anna@example.com", text(data, R.id.etEmail));
    // The server's 1985-11-03 is shown as 03.11.1985, the reverse of the conversion on export.
    assertEquals("03.11.1985", text(data, R.id.etBirthday));
    // A gender of female selects the women radio button.
    assertTrue(((RadioButton) data.findViewById(R.id.rbWomen)).isChecked());
  }

  /**
   * Seeds a registered user who has a profile, so that startStep opens the bonus card screen; the
   * server user's card list stays as the test left it.
   */
  private Activity cardStep() {
    server.user(PHONE).registered = true;
    set("chery_sub_has_id4", "true");
    set("chery_sub_key_phone4", PHONE);
    set("chery_sub_has_profile4", "true");
    set("chery_sub_key_name4", "Иван");
    set("chery_sub_key_lastname4", "Сидоров");
    return startStep(null);
  }

  @Test
  public void emptyCardListOffersCardNumberedAsPhone() {
    Activity card = cardStep();
    // With no cards the screen asks whether to create one; agreeing adds a card numbered as the
    // phone, both in the list and on the server.
    waitFor(() -> dialogText().startsWith("Список карт премий"));
    clickDialog(R.id.btnYes);
    ListView list = card.findViewById(R.id.lvCard);
    waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
    assertEquals(PHONE, list.getAdapter().getItem(0));
    assertEquals(Arrays.asList(PHONE), server.users.get(PHONE).cards);
  }

  @Test
  public void cardsAreAddedDeletedAndChosen() {
    server.user(PHONE).cards.add(PHONE);
    Activity card = cardStep();
    ListView list = card.findViewById(R.id.lvCard);
    waitFor(() -> list.getAdapter() != null);
    // Numbers of 11 and 5 digits are refused, and those of 12 and 13 digits are accepted in the
    // next loop.
    for (String wrong : new String[] {"12345678901", "12345"}) {
      click(card.findViewById(R.id.llAddCardNumber));
      typeInDialog(R.id.etCard, wrong);
      clickDialog(R.id.btnYes);
      assertTrue(dialogText(), dialogText().contains("Неправильно указана"));
    }
    for (String right : new String[] {"123456789012", "1234567890123"}) {
      click(card.findViewById(R.id.llAddCardNumber));
      typeInDialog(R.id.etCard, right);
      clickDialog(R.id.btnYes);
      // Each accepted card is awaited on the server before the next dialog is opened.
      waitFor(() -> server.users.get(PHONE).cards.contains(right));
    }
    // The phone card seeded before plus the two added make three rows.
    waitFor(() -> list.getAdapter().getCount() == 3);
    // offline, a confirmed deletion removes nothing
    ShadowConnectivityManager network = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
    // The current network info is kept so that it can be restored after the offline check.
    NetworkInfo online = ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    // With no active network, a confirmed delete brings a no-connection dialog and the list keeps
    // its three rows.
    network.setActiveNetworkInfo(null);
    clickRow(list, 0, R.id.llCardDelete);
    clickDialog(R.id.btnYes);
    assertTrue(dialogText(), dialogText().startsWith("Отсутствует подключение"));
    assertEquals(3, list.getAdapter().getCount());
    network.setActiveNetworkInfo(online);
    // Online, deleting row 0 (the phone card) leaves the two added cards, in the order they were
    // added.
    clickRow(list, 0, R.id.llCardDelete);
    clickDialog(R.id.btnYes);
    waitFor(() -> server.users.get(PHONE).cards.equals(Arrays.asList("123456789012", "1234567890123")));
    waitFor(() -> list.getAdapter().getCount() == 2);
    // Tapping the number in row 1 chooses that card: the screen finishes at once with RESULT_OK
    // and stores it as the bonus card in use.
    clickRow(list, 1, R.id.llCardNumber);
    assertTrue(card.isFinishing());
    assertEquals(Activity.RESULT_OK, shadowOf(card).getResultCode());
    assertEquals("1234567890123", get("chery_sub_key_use_bonus_card4"));
    assertEquals("true", get("chery_sub_has_bonus_card4"));
  }

  @Test
  public void cardListShapeIsFoundByTheWholeKey() {
    // a longer key that ends like it comes first; the key's own value is an object
    assertTrue(function.searchInJson("{\"BonusCard\":\"0\",\"Card\":{\"CardNumber\":\"1\"}}", "\"Card\":"));
  }

  @Test
  public void contractsAreFoundAddedCheckedAndSaved() {
    // A registered user with id, profile and bonus card is seeded, so startStep reaches the
    // contract list; start keeps the start screen for the final hand-back.
    server.user(PHONE).registered = true;
    set("chery_sub_has_id4", "true");
    set("chery_sub_has_profile4", "true");
    set("chery_sub_has_bonus_card4", "true");
    Activity[] start = new Activity[1];
    Activity documents = startStep(start);
    // several matches: a list to pick from
    click(documents.findViewById(R.id.llAddDocument));
    // A partial VIN that matches two cars opens a list to pick from instead of the form.
    typeInDialog(R.id.etVin, "kd00000");
    clickDialog(R.id.btnYes);
    waitFor(() -> dialog().findViewById(R.id.lvWhatAutho) != null);
    ListView vins = dialog().findViewById(R.id.lvWhatAutho);
    assertEquals(2, vins.getAdapter().getCount());
    // Picking row 1 fills the add dialog with that car's full VIN.
    clickRow(vins, 1, 0);
    android.app.AlertDialog add = dialog();
    EditText vin = add.findViewById(R.id.etVin);
    EditText date = add.findViewById(R.id.etDate);
    assertEquals("LVVDB11B5KD000002", vin.getText().toString());
    ((EditText) add.findViewById(R.id.etEvent)).setText("EV-2");
    ((EditText) add.findViewById(R.id.etCarName)).setText("Tiggo 4");
    // The date field is formatted like the birthday, and 31022026 gives an impossible date that is
    // refused.
    typeKeys(date, "31022026");
    click(add.findViewById(R.id.btnYes));
    assertTrue(dialogText(), dialogText().startsWith("Ошибка ввода даты"));
    date.setText("");
    typeKeys(date, "05032026");
    // With the date fixed, a shortened VIN is refused on its own.
    vin.setText("LVVDB11B5KD");
    click(add.findViewById(R.id.btnYes));
    assertTrue(dialogText(), dialogText().startsWith("Ошибка ввода вина"));
    vin.setText("LVVDB11B5KD000002");
    click(add.findViewById(R.id.btnYes));
    // A valid contract closes the dialog and adds one row.
    assertFalse(add.isShowing());
    ListView list = documents.findViewById(R.id.lvDocuments);
    assertEquals(1, list.getAdapter().getCount());
    // one match: the list holds it alone
    click(documents.findViewById(R.id.llAddDocument));
    // A search with a single match still shows the list, holding just that entry; it is left
    // unpicked, so only one contract is stored.
    typeInDialog(R.id.etVin, "ND000103");
    clickDialog(R.id.btnYes);
    waitFor(() -> dialog().findViewById(R.id.lvWhatAutho) != null);
    assertEquals(1, ((ListView) dialog().findViewById(R.id.lvWhatAutho)).getAdapter().getCount());

    // Next stores the contracts as one string: event, car name, date and VIN, followed by the
    // fields the app fills in itself; it also sets the has-documents flag.
    click(documents.findViewById(R.id.llNext));
    assertEquals("true", get("chery_sub_key_has_documents4"));
    assertEquals("EV-2;Tiggo 4;05.03.2026;LVVDB11B5KD000002;Не указано;;0;false,false", get("chery_sub_key_all_documents4"));
    // Handing the result to the start screen sends a fully set-up user on to the main menu.
    returnResult(start[0], documents);
    assertEquals(".activities.ActivityMainMenu", startedClass(start[0]));
  }
}
