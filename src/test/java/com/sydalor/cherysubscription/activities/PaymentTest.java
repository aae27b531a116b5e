/*
 * Follows a photo report from the main menu through sending to the payment page, and checks what a
 * paid or an unpaid order does to preferences and to the server's bookings. sendScreen seeds a
 * saved report with two real JPEG files and walks from the menu through the check list to the send
 * screen; send presses the send button and returns the payment intent. checkPage downloads the
 * payment form from the server and hands its HTML to the payment activity's JavaScript interface,
 * and that is how the page's outcome reaches the app. The menu field keeps the main menu so that
 * the last steps can return results to it.
 */
package com.sydalor.cherysubscription.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.widget.ListView;

import com.sydalor.cherysubscription.AppTest;
import com.sydalor.cherysubscription.R;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import stubs.server.AppServerStub;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PaymentTest extends AppTest {
  /**
   * Holds the contract fields up to the send count; each test appends the count and the two
   * notification flags.
   */
  private static final String CONTRACT = "EV-1;Tiggo 7 Pro;05.03.2026;" + VIN + ";Не указано;;";
  private ActivityMainMenu menu;

  private String photo(String name) throws Exception {
    File file = new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), name);
    Bitmap bitmap = Bitmap.createBitmap(1200, 1000, Bitmap.Config.ARGB_8888);
    bitmap.eraseColor(Color.GRAY);
    try (FileOutputStream out = new FileOutputStream(file)) {
      bitmap.compress(Bitmap.CompressFormat.JPEG, 75, out);
    }
    return "file://" + file.getAbsolutePath();
  }

  /** A report with a photo for each question, resumed from the main menu and sent on to the send screen. */
  private Activity sendScreen(int countSend) throws Exception {
    // The report string holds two questions separated by |, each ending with its photo URI;
    // countSend goes into both the contract list and the chosen contract.
    registeredUser("05.03.2026");
    set("chery_sub_key_all_documents4", CONTRACT + countSend + ";false,false");
    set("chery_sub_key_has_save4", "true");
    set("chery_sub_key_item_document4", CONTRACT + countSend + ";false,false");
    set("chery_sub_key_date4", "17.12.2026");
    set("chery_sub_key_time4", "10:30");
    set("chery_sub_key_uid_section4", "section-daily");
    set("chery_sub_key_is_show_help_check_list4", "true");
    set("chery_sub_key_all_items_photo_report4", "1;question-front;Автомобиль спереди;Фото;Нет;" + photo("front.jpg")
        + "|2;question-back;Автомобиль сзади;Фото;Нет;" + photo("back.jpg"));
    menu = Robolectric.buildActivity(ActivityMainMenu.class).setup().get();
    // Confirming the dialog resumes the saved report, and the check list opens next.
    clickDialog(R.id.btnYes);
    Activity checkList = openStarted(menu);
    click(checkList.findViewById(R.id.llBtnNext));
    returnResult(menu, checkList);
    return openStarted(menu);
  }

  private Intent send(Activity sendData) {
    assertTrue(dialogText(), dialogText().startsWith("Отправка фотоотчета"));
    click(sendData.findViewById(R.id.llBtnSend));
    waitFor(() -> startedClass(sendData) != null);
    return shadowOf(sendData).peekNextStartedActivity();
  }

  private static void checkPage(ActivitySberPayment payment, String formUrl) throws Exception {
    // The page is fetched over HTTP from the URL the app received, so its HTML reflects the
    // order's state on the server at that moment.
    String page = new String(new URL(formUrl).openStream().readAllBytes(), StandardCharsets.UTF_8);
    // MyJavaScriptInterface is an inner class, so it is created on the given payment activity.
    payment.new MyJavaScriptInterface().processHTML(page);
  }

  @Test
  public void sentReportOpensTheUnpaidPaymentPage() throws Exception {
    Activity sendData = sendScreen(0);
    Intent pay = send(sendData);
    // The order the send created is read back from the server to compare it with the intent's
    // extras.
    String orderId = server.orders.keySet().iterator().next();
    assertEquals(".activities.ActivitySberPayment", pay.getComponent().getShortClassName());
    assertEquals(orderId, pay.getStringExtra("orderId"));
    assertEquals(server.url() + "/payment/" + orderId, pay.getStringExtra("formUrl"));
    assertEquals("2500", pay.getStringExtra("requestCoast"));
    assertEquals("Аренда Chery Tiggo 7 Pro на 1 день", pay.getStringExtra("paymentNameCount"));
    assertEquals(CONTRACT + "0;false,false", pay.getStringExtra("itemDocument"));
    assertEquals(2, server.reports.get(0).photos.size());
    assertEquals("question-back", server.reports.get(0).photos.get(1).getKey());
    // Sending marks the report as sent and raises the contract's send count from 0 to 1.
    assertEquals("true", get("chery_sub_key_is_send4"));
    assertEquals(CONTRACT + "1;false,false", get("chery_sub_key_all_documents4"));

    ActivitySberPayment payment = (ActivitySberPayment) openStarted(sendData);
    // An unpaid page books nothing and stores false as the saved send, while the report stays
    // saved.
    checkPage(payment, pay.getStringExtra("formUrl"));
    waitFor(() -> true);
    assertTrue(server.cars.get(0).bookings.isEmpty());
    assertEquals("false", get("chery_sub_key_save_send_items_document4"));
    assertEquals("true", get("chery_sub_key_has_save4"));
  }

  @Test
  public void paidOrderIsRecordedBookedAndFinishesTheReport() throws Exception {
    Activity sendData = sendScreen(5);
    Intent pay = send(sendData);
    ActivitySberPayment payment = (ActivitySberPayment) openStarted(sendData);
    server.orders.get(pay.getStringExtra("orderId")).paid = true; // the payment stand-in is paid by a test alone
    checkPage(payment, pay.getStringExtra("formUrl"));
    waitFor(() -> dialogText().startsWith("Успех"));
    Calendar tomorrow = Calendar.getInstance();
    tomorrow.add(Calendar.DATE, 1);
    // The booking starts tomorrow in the device's time zone, in the app's day format; run on
    // 17.12.2026, it would be 18.12.2026.
    String day = new SimpleDateFormat("dd.MM.yyyy").format(tomorrow.getTime());
    // The saved send is event, VIN, price and day, joined by semicolons.
    assertEquals("EV-1;" + VIN + ";2500;" + day, get("chery_sub_key_save_send_items_document4"));
    assertEquals(1, server.cars.get(0).bookings.size());
    assertEquals("false", get("chery_sub_key_has_save4"));
    AppServerStub.Order order = server.orders.get(pay.getStringExtra("orderId"));
    assertTrue(order.recorded);
    // the success page finishing once more books and saves nothing again
    checkPage(payment, pay.getStringExtra("formUrl"));
    waitFor(() -> true);
    assertEquals("EV-1;" + VIN + ";2500;" + day, get("chery_sub_key_save_send_items_document4"));

    // Cancelling from the payment screen after success returns result code 123 to the send screen.
    click(payment.findViewById(R.id.llBtnCancelPayment));
    clickDialog(R.id.btnYes);
    returnResult(sendData, payment);
    assertEquals(123, shadowOf(sendData).getResultCode());
    returnResult(menu, sendData);
    // After a paid report the contract's send count reads 0 again, down from the 5 it was seeded
    // with.
    assertEquals(CONTRACT + "0;false,false", get("chery_sub_key_all_documents4"));

    // The history view lists the single paid order, and the main-menu view then offers the
    // contract again.
    assertTrue(shadowOf(menu).clickMenuItem(R.id.itemHystory));
    waitFor(() -> ((ListView) menu.findViewById(R.id.lvDocuments)).getAdapter() instanceof com.sydalor.cherysubscription.adapters.AdapterItemHystory);
    assertEquals(1, ((ListView) menu.findViewById(R.id.lvDocuments)).getAdapter().getCount());
    assertTrue(shadowOf(menu).clickMenuItem(R.id.itemMainMenu));
    waitFor(() -> menu.findViewById(R.id.lvDocuments) != null
        && ((ListView) menu.findViewById(R.id.lvDocuments)).getAdapter() instanceof com.sydalor.cherysubscription.adapters.AdapterItemDocumentChoose);
    clickRow(menu.findViewById(R.id.lvDocuments), 0, 0);
    // Choosing the contract again the same day is refused, because today's request is done, and
    // nothing is started.
    assertTrue(dialogText(), dialogText().startsWith("Заявка на сегодня была выполнена"));
    assertEquals(null, startedClass(menu));

    // the same car for the same dates once more: the booking is refused
    Intent again = new Intent(pay).putExtra("itemDocument", "EV-2;Tiggo 7 Pro;06.03.2026;" + VIN + ";Не указано;;0;false,false");
    ActivitySberPayment second = Robolectric.buildActivity(ActivitySberPayment.class, again).setup().get();
    checkPage(second, pay.getStringExtra("formUrl"));
    waitFor(() -> dialogText().startsWith("Бронирование отклонено"));
    assertEquals(1, server.cars.get(0).bookings.size());

    // a car that isn't rented out: nothing is booked, the payment is recorded all the same
    order.recorded = false;
    Intent unknownCar = new Intent(pay).putExtra("itemDocument", "EV-3;Lada Vesta;06.03.2026;XTA21000000000003;Не указано;;0;false,false");
    checkPage(Robolectric.buildActivity(ActivitySberPayment.class, unknownCar).setup().get(), pay.getStringExtra("formUrl"));
    waitFor(() -> order.recorded);
    assertTrue(dialogText(), dialogText().startsWith("Аренда на следующий день"));

    // a rented-out car with no rent tariff can't be booked either
    server.cars.add(new AppServerStub.Car("car-9", "XTA21000000000009", "Lada", "Vesta", null, 0));
    order.recorded = false;
    Intent noTariff = new Intent(pay).putExtra("itemDocument", "EV-4;Lada Vesta;06.03.2026;XTA21000000000009;Не указано;;0;false,false");
    checkPage(Robolectric.buildActivity(ActivitySberPayment.class, noTariff).setup().get(), pay.getStringExtra("formUrl"));
    waitFor(() -> order.recorded);
    assertTrue(dialogText(), dialogText().startsWith("Аренда на следующий день"));
  }

  @Test
  public void sendFailureKeepsTheReport() throws Exception {
    Activity sendData = sendScreen(0);
    // api.url now points at port 1 on the local host, where nothing listens; it is set after the
    // screen is open, and the send that follows fails.
    System.setProperty("api.url", "http://127.0.0.1:1");
    click(sendData.findViewById(R.id.llBtnSend));
    waitFor(() -> dialogText().startsWith("Ошибка работы с сервером"));
    assertEquals(null, startedClass(sendData));
    // A failed send changes nothing: the report is not marked sent, it stays saved, and the send
    // count is still 0.
    assertEquals("false", get("chery_sub_key_is_send4"));
    assertEquals("true", get("chery_sub_key_has_save4"));
    assertEquals(CONTRACT + "0;false,false", get("chery_sub_key_all_documents4"));
  }
}
