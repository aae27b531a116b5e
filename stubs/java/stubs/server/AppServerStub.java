// Stand-in for the app's server and for the payment page (billing is not rebuilt): one HTTP server on
// the JDK's com.sun.net.httpserver, its state in memory, seeded with a fleet, a check list and a few
// push messages. Every answer is computed from that state and the request; signed requests are
// checked as Function.findMD5 signs them. The payment page only ever says "not paid": nothing here
// marks an order paid. Tests start it on a free port of 127.0.0.1; by hand:
//   java -cp target/classes stubs.server.AppServerStub 8080
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppServerStub {
  public static class User {
    public final String phone;
    public volatile String code = "";
    public volatile boolean registered;
    public volatile boolean blocked;
    public volatile String name = "", middleName = "", lastName = "", birthday = "", gender = "", email = "";
    public final List<String> cards = new CopyOnWriteArrayList<>();

    User(String phone) {
      this.phone = phone;
    }
  }

  public static class Car {
    public final String uid, vin, mark, model, tariffUid;
    public final int price;
    public final List<LocalDateTime[]> bookings = new CopyOnWriteArrayList<>();

    /** A car without a rent tariff has tariffUid null. */
    public Car(String uid, String vin, String mark, String model, String tariffUid, int price) {
      this.uid = uid;
      this.vin = vin;
      this.mark = mark;
      this.model = model;
      this.tariffUid = tariffUid;
      this.price = price;
    }
  }

  public static class Order {
    public final String id, event, sum, paymentName;
    public volatile boolean paid, recorded;

    Order(String id, String event, String sum, String paymentName) {
      this.id = id;
      this.event = event;
      this.sum = sum;
      this.paymentName = paymentName;
    }
  }

  /** A received photo report: its photos as question uid and JPEG bytes. */
  public static class Report {
    public final String event, vin, section, date, time;
    public final List<Map.Entry<String, byte[]>> photos = new ArrayList<>();

    Report(String event, String vin, String section, String date, String time) {
      this.event = event;
      this.vin = vin;
      this.section = section;
      this.date = date;
      this.time = time;
    }
  }

  public final Map<String, User> users = new ConcurrentHashMap<>();
  public final List<Car> cars = new CopyOnWriteArrayList<>();
  public final Map<String, Order> orders = new ConcurrentHashMap<>();
  public final List<Report> reports = new CopyOnWriteArrayList<>();
  /** Registered devices: did → {token, phone, topic}. */
  public final Map<String, String[]> devices = new ConcurrentHashMap<>();
  /** Push messages: {topic, id, date and time, text}. */
  public final List<String[]> messages = new CopyOnWriteArrayList<>();
  private final String[] section = {"1", "section-daily", "Ежедневный фотоотчет"};
  private final List<String[]> questions = new CopyOnWriteArrayList<>();
  private final SecureRandom random = new SecureRandom();
  private HttpServer server;

  public AppServerStub() {
    cars.add(new Car("car-1", "LVVDB11B5KD000001", "Chery", "Tiggo 7 Pro", "tarif-day-1", 2500));
    cars.add(new Car("car-2", "LVVDB11B5KD000002", "Chery", "Tiggo 4", "tarif-day-2", 2000));
    cars.add(new Car("car-3", "LVTDB21B8ND000103", "Chery", "Tiggo 8 Pro", "tarif-day-3", 3200));
    questions.add(new String[] {"1", "question-front", "Автомобиль спереди", "Фото", "Нет"});
    questions.add(new String[] {"2", "question-back", "Автомобиль сзади", "Фото", "Нет"});
    messages.add(new String[] {"chery-sub", "101", "2026-12-01 10:00:00", "Оплатите аренду до 00:00"});
    messages.add(new String[] {"chery-sub", "102", "2026-12-05 12:30:00", "Новые тарифы подписки"});
    messages.add(new String[] {"chery-sub", "103", "2026-12-10 09:15:00", "Сервис работает в праздники"});
  }

  public static void main(String[] args) throws IOException {
    AppServerStub stub = new AppServerStub().start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
    System.out.println("Server stand-in at " + stub.url());
  }

  /** Port 0 takes a free one. */
  public AppServerStub start(int port) throws IOException {
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    server.createContext("/", this::handle);
    server.start();
    return this;
  }

  public String url() {
    return "http://127.0.0.1:" + server.getAddress().getPort();
  }

  public void stop() {
    server.stop(0);
  }

  /** The user of a phone given with or without +7, made on first use. */
  public User user(String phone) {
    return users.computeIfAbsent(last10(phone), User::new);
  }

  private static String last10(String phone) {
    return phone.length() > 10 ? phone.substring(phone.length() - 10) : phone;
  }

  private void handle(HttpExchange exchange) throws IOException {
    String path = exchange.getRequestURI().getPath();
    Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
    String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
    int status = 200;
    String answer;
    try {
      if (path.startsWith("/payment/")) {
        answer = paymentPage(path.substring("/payment/".length()));
      } else if (path.equals("/autoxml/rental.xml.php")) {
        answer = fleet();
      } else if (!form.containsKey("token") || !form.remove("token").equals(token(form))) {
        status = 403;
        answer = "Неверная подпись запроса";
      } else if (path.equals("/api.php")) {
        answer = api(form, base);
      } else if (path.equals("/push/push_all.php")) {
        devices.put(form.get("did"), new String[] {form.get("phone_token"), form.get("phone"), form.get("topic")});
        answer = "{\"status\":\"ok\"}";
      } else if (path.equals("/push/push_get.php")) {
        answer = pushMessages(form.get("topic"));
      } else {
        status = 404;
        answer = "Не найдено";
      }
    } catch (RuntimeException e) {
      status = 400;
      answer = "Ошибка запроса: " + e.getMessage();
    }
    byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", answer.startsWith("<html") ? "text/html; charset=utf-8" : "text/plain; charset=utf-8");
    exchange.sendResponseHeaders(status, bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
  }

  private static Map<String, String> parseForm(String body) {
    Map<String, String> form = new LinkedHashMap<>();
    for (String pair : body.split("&")) {
      if (pair.isEmpty()) continue;
      int eq = pair.indexOf('=');
      String name = eq < 0 ? pair : pair.substring(0, eq);
      String value = eq < 0 ? "" : pair.substring(eq + 1);
      form.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
    }
    return form;
  }

  // the signature the app makes: the values in lower case, sorted, joined, with the salt, as MD5 hex
  private static String token(Map<String, String> form) {
    String[] values = form.values().stream().map(String::toLowerCase).toArray(String[]::new);
    Arrays.sort(values);
    try {
      byte[] digest = MessageDigest.getInstance("MD5").digest((String.join("", values) + "YOUR_TOKEN_SALT").getBytes());
      StringBuilder hex = new StringBuilder();
      for (byte b : digest) hex.append(String.format("%02x", b));
      return hex.toString();
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  private String api(Map<String, String> form, String base) {
    String action = form.keySet().iterator().next();
    switch (action) {
      case "send_code_app_user": {
        User user = user(form.get("phone"));
        user.code = String.format("%04d", random.nextInt(10000));
        System.out.println("SMS to +7" + user.phone + ": код подтверждения " + user.code);
        return "{\"code\":" + q(user.code) + "}";
      }
      case "check_status_app_user": {
        User user = users.get(last10(form.get("phone")));
        if (user == null || user.code.isEmpty() || !user.code.equals(form.get("code"))) return "{\"Error\":\"Неверный код подтверждения\"}";
        boolean registered = user != null && user.registered, blocked = user != null && user.blocked;
        return "{\"registered\":" + q(registered ? "1" : "0") + ",\"blocked\":" + q(blocked ? "1" : "0") + "}";
      }
      case "import_appuserdata_profile": {
        User user = users.get(last10(form.get("phone_number")));
        if (user == null || !user.registered) return "{\"Error\":\"Пользователь не найден\"}";
        return "{\"PhoneNumber\":" + q("+7" + user.phone) + ",\"Name\":" + q(user.name) + ",\"MiddleName\":" + q(user.middleName)
            + ",\"LastName\":" + q(user.lastName) + ",\"Birthday\":" + q(user.birthday) + ",\"Gender\":" + q(user.gender)
            + ",\"Email\":" + q(user.email) + ",\"Blocked\":" + q(user.blocked ? "1" : "0") + ",\"CardList\":" + cardList(user) + "}";
      }
      case "export_appuserdata_profile": {
        User user = user(form.get("PhoneNumber"));
        user.name = form.get("Name");
        user.lastName = form.get("LastName");
        user.middleName = form.get("MiddleName");
        user.birthday = form.get("Birthday");
        user.gender = form.get("Gender");
        user.email = form.get("Email");
        user.registered = true;
        return "{\"phone_number\":" + q(user.phone) + ",\"name\":" + q(user.name) + ",\"middle_name\":" + q(user.middleName)
            + ",\"last_name\":" + q(user.lastName) + ",\"birthday\":" + q(user.birthday) + ",\"gender\":" + q(user.gender)
            + ",\"email\":" + q(user.email) + ",\"blocked\":" + q(user.blocked ? "1" : "0") + "}";
      }
      case "add_card_byphonenumber": {
        User user = user(form.get("PhoneNumber"));
        if (!user.cards.contains(user.phone)) user.cards.add(user.phone);
        return "true";
      }
      case "export_appuserdata_card": {
        User user = user(form.get("PhoneNumber"));
        List<String> cards = new ArrayList<>();
        for (int i = 0; form.containsKey("card[" + i + "]"); i++) cards.add(form.get("card[" + i + "]"));
        user.cards.clear();
        user.cards.addAll(cards);
        return "{\"CardList\":" + cardList(user) + "}";
      }
      case "SearchVINs": {
        List<String> found = new ArrayList<>();
        for (Car car : cars) {
          if (car.vin.contains(form.get("VIN").toUpperCase())) found.add(q(car.vin));
        }
        return "{\"VIN\":" + (found.size() == 1 ? found.get(0) : "[" + String.join(",", found) + "]") + "}";
      }
      case "get_check_list": {
        List<String> items = new ArrayList<>();
        for (String[] question : questions) {
          items.add("{\"Num\":" + q(question[0]) + ",\"UID\":" + q(question[1]) + ",\"Text\":" + q(question[2])
              + ",\"ValueType\":" + q(question[3]) + ",\"MultiValues\":" + q(question[4]) + "}");
        }
        return "{\"Section\":{\"Num\":" + q(section[0]) + ",\"UID\":" + q(section[1]) + ",\"Name\":" + q(section[2])
            + "},\"Questions\":[" + String.join(",", items) + "]}";
      }
      case "send_photo_report":
        return photoReport(form, base);
      case "RentCar_Order": {
        Car car = cars.stream().filter(c -> c.uid.equals(form.get("UIDCar"))).findFirst().orElse(null);
        if (car == null) return "{\"Status\":\"Error\",\"Comment\":\"Автомобиль не найден\"}";
        LocalDateTime start = LocalDateTime.parse(form.get("DataStart")), end = LocalDateTime.parse(form.get("DataEnd"));
        synchronized (car) {
          for (LocalDateTime[] booking : car.bookings) {
            if (start.isBefore(booking[1]) && booking[0].isBefore(end)) {
              return "{\"Status\":\"Busy\",\"Comment\":" + q("Автомобиль занят с " + booking[0] + " по " + booking[1]) + "}";
            }
          }
          car.bookings.add(new LocalDateTime[] {start, end});
        }
        return "{\"Status\":\"OK\"}";
      }
      case "OrderPaid": {
        Order order = orders.get(form.get("PaymentId"));
        if (order == null) return "{\"OrderStatus\":\"NotPaid\",\"Comment\":\"Заказ не найден\"}";
        order.recorded = order.paid;
        return "{\"OrderStatus\":" + q(order.paid ? "Paid" : "NotPaid") + ",\"Comment\":"
            + q("Заказ " + order.id + (order.paid ? " оплачен" : " не оплачен")) + "}";
      }
      default:
        throw new IllegalArgumentException("неизвестное действие " + action);
    }
  }

  // no card: []; one: {"Card":{…}}; more: {"Card":[{…},…]}
  private static String cardList(User user) {
    List<String> cards = new ArrayList<>();
    for (String card : user.cards) cards.add("{\"CardNumber\":" + q(card) + "}");
    if (cards.isEmpty()) return "[]";
    return "{\"Card\":" + (cards.size() == 1 ? cards.get(0) : "[" + String.join(",", cards) + "]") + "}";
  }

  private String photoReport(Map<String, String> form, String base) {
    Car car = cars.stream().filter(c -> c.vin.equals(form.get("VIN"))).findFirst().orElse(null);
    if (car == null) return "{\"Status\":\"Error\",\"Comment\":\"Автомобиль не найден\"}";
    Report report = new Report(form.get("WebRefernceID"), car.vin, form.get("UIDSection"), form.get("Date"), form.get("Time"));
    for (int i = 0; form.containsKey("photo[" + i + "][Image]"); i++) {
      byte[] jpeg = Base64.getDecoder().decode(form.get("photo[" + i + "][Image]"));
      if (jpeg.length < 2 || (jpeg[0] & 0xff) != 0xff || (jpeg[1] & 0xff) != 0xd8) {
        return "{\"Status\":\"Error\",\"Comment\":\"Фото " + i + " не JPEG\"}";
      }
      report.photos.add(Map.entry(form.get("photo[" + i + "][UIDQuestion]"), jpeg));
    }
    if (report.photos.isEmpty()) return "{\"Status\":\"Error\",\"Comment\":\"Нет фотографий\"}";
    reports.add(report);
    Order order = new Order(UUID.randomUUID().toString(), report.event, String.valueOf(car.price),
        "Аренда " + car.mark + " " + car.model + " на 1 день");
    orders.put(order.id, order);
    return "{\"Status\":\"OK\",\"Sum\":" + q(order.sum) + ",\"PaymentName\":" + q(order.paymentName)
        + ",\"formUrl\":" + q(base + "/payment/" + order.id) + ",\"orderId\":" + q(order.id) + "}";
  }

  private String paymentPage(String orderId) {
    Order order = orders.get(orderId);
    if (order == null) throw new IllegalArgumentException("заказ не найден");
    return "<html><body><h1>" + order.paymentName + "</h1><p>Сумма: " + order.sum + " Р</p><p>"
        + (order.paid ? "Оплата заказа выполнена успешно" : "Заказ не оплачен") + "</p></body></html>";
  }

  private String fleet() {
    List<String> items = new ArrayList<>();
    for (Car car : cars) {
      items.add("{\"UID\":" + q(car.uid) + ",\"button\":\"Арендовать\",\"mark\":" + q(car.mark) + ",\"model\":" + q(car.model)
          + ",\"complectation\":\"Базовая\",\"VIN\":" + q(car.vin) + ",\"year\":\"2023\",\"color\":\"Белый\",\"interior\":\"Ткань\""
          + ",\"body\":\"Кроссовер\",\"engine\":\"Бензин\",\"volume\":\"1.5\",\"power\":\"150\",\"fuel\":\"АИ-95\",\"gear\":\"Автомат\""
          + ",\"doors\":\"5\",\"run\":\"10000\",\"regnumber\":\"А001АА77\",\"group\":\"Подписка\",\"comment\":\"\",\"deposite\":\"0\""
          + ",\"parameters\":{\"seatsNumber\":\"5\",\"capacity\":\"5\",\"doors\":\"5\",\"fuelEx\":\"7.5\",\"cargoL\":\"1\",\"cargoW\":\"1\",\"cargoH\":\"1\"}"
          + ",\"images\":{\"image\":[" + q("http://127.0.0.1/images/" + car.uid + "Hi.jpg") + "]}"
          + (car.tariffUid == null ? "" : ",\"renttarifes\":{\"tarif\":[{\"@uid\":" + q(car.tariffUid) + ",\"@bounty\":\"0\",\"@dim\":\"сутки\",\"@from\":\"1\",\"@till\":\"30\",\"$\":" + q(String.valueOf(car.price)) + "}]}")
          + ",\"extras\":{\"extra\":[{\"@name\":\"Дополнительно\",\"item\":[{\"@uid\":\"extra-seat\",\"@bounty\":\"0\",\"@dim\":\"сутки\",\"@group\":\"1\""
          + ",\"@itemtitle\":\"Детское кресло\",\"@parentuid\":\"\",\"@deposite\":\"0\",\"@price\":\"300\",\"$\":\"Детское кресло\",\"@count\":\"1\",\"@default\":\"0\"}]}]}}");
    }
    return "{\"data\":{\"vouchers\":{\"voucher\":[{\"UID\":\"voucher-1\",\"dicount\":\"10\",\"amount\":\"0\",\"method\":\"percent\""
        + ",\"usesince\":\"2026-01-01\",\"weekdays\":\"1234567\"}]},\"cars\":{\"car\":[" + String.join(",", items) + "]}}}";
  }

  private String pushMessages(String topic) {
    List<String> items = new ArrayList<>();
    for (String[] message : messages) {
      if (message[0].equals(topic)) {
        items.add("{\"ID\":" + q(message[1]) + ",\"DateTime\":" + q(message[2]) + ",\"MessageText\":" + q(message[3]) + "}");
      }
    }
    return "[" + String.join(",", items) + "]";
  }

  private static String q(String value) {
    StringBuilder s = new StringBuilder("\"");
    for (char c : value.toCharArray()) {
      if (c == '"' || c == '\\') s.append('\\').append(c);
      else if (c < 0x20) s.append(String.format("\\u%04x", (int) c));
      else s.append(c);
    }
    return s.append('"').toString();
  }
}
