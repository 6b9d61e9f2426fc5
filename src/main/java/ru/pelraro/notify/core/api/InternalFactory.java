package ru.pelraro.notify.core.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ru.pelraro.notify.core.R;
import ru.pelraro.notify.core.gcm.GcmProcessService;
import ru.pelraro.notify.core.storage.Installation;
import ru.pelraro.notify.core.storage.UnsafeInstallation;
import ru.pelraro.notify.core.utils.FileLog;
import ru.pelraro.notify.core.utils.Utils;

/**
 *
 * Для предварительной инициализации библиотеки мы можем воспользоваться методом {@link #bootstrap(Context)}
 * <p>
 *
 * Инициализатор - задача, которая выполняется один раз перед первым доступом к {@link ApiManager}.
 *
 */
public final class InternalFactory {

	/**
	 * verify-константа для получения server id из AndroidManifest.xml
	 */
	public static final String LIBVERIFY_MANIFEST_SERVER_ID_KEY = "ru.pelraro.libverify.server_id";

	/**
	 * notify-константа для получения server id из AndroidManifest.xml
	 */
	public static final String LIBNOTIFY_MANIFEST_SERVER_ID_KEY = "ru.pelraro.libnotify.server_id";

	/**
	 * Stored as the resolved server id when none is configured, so the lookup is not repeated on
	 * later calls; checkServerId compares a sender against it like any other id.
	 */
	private static final String SERVER_ID_EMPTY = "empty";
	/**
	 * A manifest value may carry this prefix; only the part after it is used as the id, e.g.
	 * "server_id:123" yields "123".
	 */
	private static final String SERVER_ID_KEY_PREFIX = "server_id:";
	private static final String NO_SERVER_ID_ERROR_FORMAT = "%s server id must be provided ether in an application Manifest or in %s.xml (see %sFactory class javadoc)";
	private static final String WRONG_SERVER_ID_IN_MANIFEST_ERROR_FORMAT = "%s server id provided in Manifest is illegal";

	/**
	 * Plain list with no locking: additions must finish before the first getApiManager call,
	 * because initializers are iterated only once under the class lock and later additions are
	 * never run.
	 */
	private static final LinkedList<Runnable> initializerList = new LinkedList<>();

	private static volatile ApplicationModule appModule;
	private static volatile ApiComponent apiComponent;
	private static volatile boolean initialized;
	private static volatile String libverifyServerId;
	private static volatile String libnotifyServerId;
	private static final String LOG_TAG = "InternalFactory";

	/**
	 * Добавить инициализатор
	 *
	 * @param initializer функция для инициализации
	 */
	public static void addInitializer(final Runnable initializer) {
		initializerList.add(initializer);
	}

	/**
	 * Получить {@link ApiManager} с авто-инициализацией зависимой части
	 *
	 * @param context контекст приложения
	 * @return еще одна точка входа, через которую вызываются методы внутреннего API
	 */
	@SuppressWarnings("ForLoopReplaceableByForEach")
	private static ApiManager getApiManager(final Context context) {
		// Double-checked locking: the volatile flag makes initializers run exactly once, even when
		// bootstrap and a direct call race.
		if (!initialized) {
			synchronized (InternalFactory.class) {
				if (!initialized) {
					for (final Runnable runnable : initializerList) {
						runnable.run();
					}
					// Set only after every initializer returns; if one throws, the flag stays
					// false and the whole list runs again on the next call.
					initialized = true;
				}
			}
		}
		// The component is built after the initializers, so they run before the first ApiManager
		// is obtained.
		return getCommonApi(context).get();
	}

	/**
	 * Предварительная инициализация либы, которая запустит все иницилизаторы на фоновом потоке
	 *
	 * @param context контекст приложения
	 */
	public static void bootstrap(final Context context) {
		// A new single-thread executor is created on each call and shut down after its task is
		// submitted; repeated calls are still cheap because initialization runs only once.
		final ExecutorService executorService = Executors.newSingleThreadExecutor();
		executorService.submit(new Runnable() {
			@Override
			public void run() {
				getApiManager(context);
			}
		});
		executorService.shutdown();
	}

	/**
	 * Принудительно получает синглтон {@link ru.pelraro.notify.core.api.ApiComponent}.
	 *
	 * @param context контекст приложения
	 */
	public static void checkInstance(final Context context) {
		getCommonApi(context);
	}

	/**
	 * Проверяет соответствие переданного server id реально найденному в приложении
	 *
	 * @param context  контекст приложения
	 * @param serverId проверяемый server id
	 */
	public static boolean checkServerId(final Context context, final String serverId) {
		// An id matches if it equals either library's id; while an id is unresolved, the first
		// call resolves and caches it.
		return TextUtils.equals(serverId, getLibnotifyServerId(context)) || TextUtils.equals(serverId, getLibverifyServerId(context));
	}

	/**
	 * Передает GCM-сообщение в обработку, если server id совпадает и есть инсталляция
	 *
	 * @param context контекст приложения
	 * @param from    server id отправителя
	 * @param extras  все остальные параметры
	 */
	public static void deliverGcmMessageIntent(final Context context, final String from, final Bundle extras) {
		// Messages are dropped without notice when the sender is unknown or no installation
		// exists.
		if (checkServerId(context, from) && hasInstallation(context)) {
			GcmProcessService.processMessage(context, from, extras);
		}
	}

	/**
	 * Передает GCM-сообщение в обработку, если server id совпадает и есть инсталляция
	 *
	 * @param context           контекст приложения
	 * @param from       server id отправителя
	 * @param mailPushPayload все остальные параметры
	 */
	public static void deliverGcmMessageIntent(final Context context, final String from, final Map<String, String> mailPushPayload) {
		if (checkServerId(context, from) && hasInstallation(context)) {
			GcmProcessService.processMessage(context, from, mailPushPayload);
		}
	}

	/**
	 * Lazily created singleton; the same module is shared by getCommonApi and the server id
	 * lookups.
	 */
	public static ApplicationModule getAppModule() {
		if (appModule == null) {
			synchronized (InternalFactory.class) {
				if (appModule == null) {
					appModule = new ApplicationModule();
				}
			}
		}
		return appModule;
	}

	/**
	 * Все prominent объекты
	 *
	 * @param context контекст приложения
	 * @return - все prominent объекты
	 */
	public static ApiComponent getCommonApi(final Context context) {
		// The context given on the first call is the one the component keeps; contexts passed
		// later are ignored.
		if (apiComponent == null) {
			synchronized (InternalFactory.class) {
				if (apiComponent == null) {
					final ApplicationModule appModule = getAppModule();
					appModule.setContext(context);
					apiComponent = DaggerApiComponent.builder().applicationModule(appModule).build();
				}
			}
		}
		return apiComponent;
	}

	/**
	 * Notification server id из resource либо AndroidManifest, приоритет у ресурса
	 */
	public static String getLibnotifyServerId(final Context ctx) {
		if (libnotifyServerId == null) {
			synchronized (InternalFactory.class) {
				if (libnotifyServerId == null) {
					// A non-empty resource value takes priority, and the manifest is not read at
					// all.
					final String fromResources = ctx.getResources().getString(R.string.libnotify_server_id);
					if (!TextUtils.isEmpty(fromResources)) {
						libnotifyServerId = fromResources;
					} else {
						final String tmp = Utils.getStringFromManifest(ctx, LIBNOTIFY_MANIFEST_SERVER_ID_KEY);
						// Debug mode only chooses the log level for a missing or invalid id; the
						// result is the same either way.
						final boolean isDebugMode = getAppModule().provideStartConfig().isDebugMode();
						if (!TextUtils.isEmpty(tmp)) {
							if (tmp.startsWith(SERVER_ID_KEY_PREFIX)) {
								final String substring = tmp.substring(SERVER_ID_KEY_PREFIX.length());
								// The prefix with nothing after it counts as invalid and resolves
								// to the empty marker.
								if (TextUtils.isEmpty(substring)) {
									libnotifyServerId = SERVER_ID_EMPTY;
									if (isDebugMode) {
										FileLog.e(LOG_TAG, WRONG_SERVER_ID_IN_MANIFEST_ERROR_FORMAT, "Libnotify");
									} else {
										FileLog.d(LOG_TAG, WRONG_SERVER_ID_IN_MANIFEST_ERROR_FORMAT, "Libnotify");
									}
								} else {
									libnotifyServerId = substring;
								}
							} else {
								// A value without the prefix is used unchanged.
								libnotifyServerId = tmp;
							}
						} else {
							libnotifyServerId = SERVER_ID_EMPTY;
							if (isDebugMode) {
								FileLog.e(LOG_TAG, NO_SERVER_ID_ERROR_FORMAT, "Libnotify", "libnotify", "Notification");
							} else {
								FileLog.d(LOG_TAG, NO_SERVER_ID_ERROR_FORMAT, "Libnotify", "libnotify", "Notification");
							}
						}
					}
				}
			}
		}
		return libnotifyServerId;
	}

	/**
	 * Verification server id из resource либо AndroidManifest, приоритет у ресурса
	 */
	public static String getLibverifyServerId(final Context ctx) {
		if (libverifyServerId == null) {
			synchronized (InternalFactory.class) {
				if (libverifyServerId == null) {
					// Same resolution order as the Libnotify id: resource first, then the manifest
					// with optional prefix, otherwise the empty marker.
					final String fromResources = ctx.getResources().getString(R.string.libverify_server_id);
					if (!TextUtils.isEmpty(fromResources)) {
						libverifyServerId = fromResources;
					} else {
						final String tmp = Utils.getStringFromManifest(ctx, LIBVERIFY_MANIFEST_SERVER_ID_KEY);
						final boolean isDebugMode = getAppModule().provideStartConfig().isDebugMode();
						if (!TextUtils.isEmpty(tmp)) {
							if (tmp.startsWith(SERVER_ID_KEY_PREFIX)) {
								final String substring = tmp.substring(SERVER_ID_KEY_PREFIX.length());
								if (TextUtils.isEmpty(substring)) {
									libverifyServerId = SERVER_ID_EMPTY;
									if (isDebugMode) {
										FileLog.e(LOG_TAG, WRONG_SERVER_ID_IN_MANIFEST_ERROR_FORMAT, "Libverify");
									} else {
										FileLog.d(LOG_TAG, WRONG_SERVER_ID_IN_MANIFEST_ERROR_FORMAT, "Libverify");
									}
								} else {
									libverifyServerId = substring;
								}
							} else {
								libverifyServerId = tmp;
							}
						} else {
							libverifyServerId = SERVER_ID_EMPTY;
							if (isDebugMode) {
								FileLog.e(LOG_TAG, NO_SERVER_ID_ERROR_FORMAT, "Libverify", "libverify", "Verification");
							} else {
								FileLog.d(LOG_TAG, NO_SERVER_ID_ERROR_FORMAT, "Libverify", "libverify", "Verification");
							}
						}
					}
				}
			}
		}
		return libverifyServerId;
	}

	/**
	 * Есть ли используемая инсталляция
	 *
	 * @param ctx контекст приложения
	 * @return {@code true} если используемая инсталляция есть
	 */
	public static boolean hasInstallation(final Context ctx) {
		// Either installation kind is enough.
		return UnsafeInstallation.hasInstallation(ctx) || Installation.hasInstallation(ctx);
	}

	/**
	 * Вызывается внутри либы, чтобы обновить изменившиеся параметры библиотеки
	 */
	public static void onAppModuleUpdated() {
		// Read into a local once so the null check and the call use the same instance; if the
		// component is not built yet, nothing happens.
		final ApiComponent component = apiComponent;
		if (component != null) {
			component.get().onApplicationStartConfigChanged();
		}
	}

	/**
	 * Доставка внутреннего сообщения в очередь
	 *
	 * @param ctx   контекст приложения
	 * @param event сообщение
	 */
	public static void post(final Context ctx, final Message event) {
		// May run every pending initializer on the calling thread first.
		getApiManager(ctx).post(event);
	}

	/**
	 * Доставка внутреннего сообщения в очередь. Метод возвращает управление, когда все будет сделано
	 *
	 * @param ctx   контекст приложения
	 * @param event сообщение
	 */
	public static void postAndWait(final Context ctx, final Message event) {
		// Blocks the caller until processing ends, so it should not be called from the thread that
		// processes the queue.
		getApiManager(ctx).postAndWait(event);
	}

	/**
	 * Обновляет GCM token, если есть используемая инсталляция
	 *
	 * @param ctx контекст приложения
	 */
	public static void refreshGcmToken(final Context ctx) {
		if (!hasInstallation(ctx)) return;
		GcmProcessService.refreshToken(ctx);
	}


}
