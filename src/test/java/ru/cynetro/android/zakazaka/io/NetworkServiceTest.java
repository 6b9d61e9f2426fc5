package ru.cynetro.android.zakazaka.io;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import ru.cynetro.android.zakazaka.AppTestBase;
import ru.cynetro.android.zakazaka.MyApplication;
import ru.cynetro.android.zakazaka.io.rest.model.ZakaCart;
import ru.cynetro.android.zakazaka.io.rest.model.ZakaItem;
import ru.cynetro.android.zakazaka.io.rest.model.ZakaOrderStatus;
import ru.cynetro.android.zakazaka.io.rest.model.ZakaOrg;
import ru.cynetro.android.zakazaka.io.rest.postparams.CartOrderParams;
import ru.cynetro.android.zakazaka.io.rest.responses.AddItemResponse;
import ru.cynetro.android.zakazaka.io.rest.responses.BaseResponse;
import ru.cynetro.android.zakazaka.io.rest.responses.CartDetailResponse;
import ru.cynetro.android.zakazaka.io.rest.responses.DeviceInstallResponce;
import ru.cynetro.android.zakazaka.io.rest.responses.OrderResponse;
import ru.cynetro.android.zakazaka.io.rest.responses.OrderStatusResponse;
import ru.cynetro.android.zakazaka.io.rest.responses.OrgMenuItemListResponse;
import ru.cynetro.android.zakazaka.io.rest.responses.OrgsListResponse;
import ru.cynetro.android.zakazaka.io.rest.responses.ProfileLoginResponse;
import ru.cynetro.android.zakazaka.io.rest.responses.ProfileSMSResponse;
import ru.cynetro.android.zakazaka.model.FilterParams;

/** The app's NetworkService against the stand-in server: each action group's answer as it arrives on the bus. */
public class NetworkServiceTest extends AppTestBase {

    /** Every response posted on the app's bus, in order of arrival. */
    public static class Answers {
        private final List<BaseResponse> all = new CopyOnWriteArrayList<>();

        @Subscribe
        public void on(BaseResponse response) {
            all.add(response);
        }

        <T extends BaseResponse> T next(Class<T> type) {
            waitFor(type.getSimpleName(), () -> all.stream().anyMatch(type::isInstance));
            BaseResponse response = all.stream().filter(type::isInstance).findFirst().get();
            all.remove(response);
            return type.cast(response);
        }
    }

    private final Answers answers = new Answers();
    private NetworkService service;

    @Before
    public void listen() {
        service = NetworkService_.getInstance_(RuntimeEnvironment.getApplication());
        MyApplication.BUS.register(answers);
    }

    /**
     * Pizzeria 101's classic pizzas (category 1012) as the menu lists them, then two of them into
     * the cart. Like the app's callers, the category goes first and the restaurant second.
     */
    private ZakaCart cartOfMargheritaAndPepperoni() {
        service.getDishesList(1012, 101, 0, 20);
        List<ZakaItem> menu = answers.next(OrgMenuItemListResponse.class).getResult().getList();
        assertEquals(Arrays.asList("Маргарита", "Пепперони"), Arrays.asList(menu.get(0).getName(), menu.get(1).getName()));
        service.addItemToCart(menu.get(0), MyApplication.BUS);
        assertEquals(450, answers.next(AddItemResponse.class).getResult().getTotalCost());
        service.addItemToCart(menu.get(1), MyApplication.BUS);
        return answers.next(AddItemResponse.class).getResult();
    }

    @Test
    public void registersTheDevice() {
        String guid = UUID.randomUUID().toString();
        service.deviceInstall(guid);
        DeviceInstallResponce response = answers.next(DeviceInstallResponce.class);
        assertEquals(0, response.getStatus());
        String id = response.getResult().getId();
        assertEquals(guid, server.device(id).get("guid"));
        assertEquals("", server.device(id).get("customer_phone"));
    }

    @Test
    public void logsInBySmsCodeAndRefusesAWrongOne() {
        installDevice();
        service.getProfileSMS("900 100-00-01", MyApplication.BUS);
        assertEquals(0, answers.next(ProfileSMSResponse.class).getStatus());
        String code = server.lastSmsCode("79001000001");
        assertEquals(6, code.length());

        String wrong = code.equals("000000") ? "111111" : "000000";
        service.profileLogin(wrong, "900 100-00-01", "Анна", null, MyApplication.BUS);
        ProfileLoginResponse refused = answers.next(ProfileLoginResponse.class);
        assertEquals(1, refused.getStatus());
        assertEquals("Неверный код из СМС", refused.getDescription());

        service.profileLogin(code, "900 100-00-01", "Анна", null, MyApplication.BUS);
        ProfileLoginResponse login = answers.next(ProfileLoginResponse.class);
        assertEquals(0, login.getStatus());
        assertEquals("79001000001", login.getResult().getPhone());
        assertEquals("Анна", login.getResult().getName());
        assertEquals("79001000001", server.device(userInfo().getDeviceId()).get("customer_phone"));
    }

    private List<String> orgNames(FilterParams filter) {
        service.getOrgList(0, filter);
        List<String> names = new ArrayList<>();
        for (ZakaOrg org : answers.next(OrgsListResponse.class).getResult().getList()) {
            names.add(org.getName() + ": " + org.getCuisines());
        }
        return names;
    }

    /** The restaurants of the city of the chosen address (Kazan), all of them and those of one cuisine. */
    @Test
    public void listsTheRestaurantsOfACuisine() {
        userInfo().saveCoord("55.7887,49.1149");
        assertEquals(new HashSet<>(Arrays.asList("Пиццерия «Тесто»: Пицца / Десерты", "Суши «Волна»: Суши / Вок",
                "Бургерная «Гриль»: Бургеры", "Шашлычная «Мангал»: Шашлык / Русская кухня")),
                new HashSet<>(orgNames(new FilterParams())));
        FilterParams russian = new FilterParams();
        russian.setCuisineId(7);
        assertEquals(Arrays.asList("Шашлычная «Мангал»: Шашлык / Русская кухня"), orgNames(russian));
    }

    @Test
    public void addsTwoItemsAndReadsTheTotal() {
        installDevice();
        ZakaCart cart = cartOfMargheritaAndPepperoni();
        assertEquals(450 + 520, cart.getTotalCost());
        assertEquals(2, cart.getTotalItems());

        service.getCartDetail();
        ZakaCart detail = answers.next(CartDetailResponse.class).getResult();
        assertEquals(970, detail.getTotalCost());
        assertEquals("Пиццерия «Тесто»", detail.getOrgs().get(0).getOrg().getName());
        assertEquals(2, detail.getOrgs().get(0).getItems().size());
    }

    @Test
    public void placesTheOrderAndReadsItsStatus() {
        server.setAdvanceOnPoll(true);
        loginAs("9001000002");
        userInfo().saveCoord("55.7887,49.1149");
        assertEquals(970, cartOfMargheritaAndPepperoni().getTotalCost());

        CartOrderParams order = new CartOrderParams(userInfo(), 101);
        order.setName("Анна");
        order.setAddrCity("Казань");
        order.setAddrStreet("улица Баумана");
        order.setAddrHouse("10");
        order.setPaymentType(CartOrderParams.PAYMENT_CASH);
        service.cartOrder(order);
        OrderResponse placed = answers.next(OrderResponse.class);
        assertEquals(placed.getDescription(), 0, placed.getStatus());
        long id = placed.getId();
        Map<String, Object> kept = server.order(id);
        assertEquals(970, kept.get("order_price"));
        assertEquals("79001000002", kept.get("customer_phone"));
        assertEquals("10", kept.get("house"));

        List<String> seen = new ArrayList<>();
        for (int poll = 0; poll < 3; poll++) {
            service.orderStatus(id, MyApplication.BUS);
            ZakaOrderStatus status = answers.next(OrderStatusResponse.class).getResult().get(0);
            assertEquals(id, status.getId());
            assertEquals(970, status.getCost());
            seen.add(status.getStatus() + " " + status.getExtStatus());
        }
        assertEquals(Arrays.asList(OrderStatusResponse.STATUS_PROGRESS + " ", OrderStatusResponse.STATUS_ACCEPTED + " ",
                OrderStatusResponse.STATUS_ACCEPTED + " Курьер в пути"), seen);
    }
}
