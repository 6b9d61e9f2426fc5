package ru.pelraro.notify.core.api;

import java.io.IOException;

import ru.pelraro.notify.core.utils.ClientException;
import ru.pelraro.notify.core.utils.ConnectionBuilder;

/**
 * Сетевой менеджер общих функций
 */
public interface NetworkManager extends ApiPlugin {

    /**
     * Создание соединения по URL адресу
     *
     * @return построитель используемого соединения
     */
    ConnectionBuilder getConnectionBuilder(final String url) throws IOException, ClientException;

	/**
	 * Проверяет, доступна ли сеть
	 *
	 * @return true если доступна, false иначе
	 */
	boolean hasNetwork();

	/**
	 * Имя текущей сети
	 *
	 * @return имя сети
	 */
	String getNetworkName();

	/**
	 * Проверяет сеть
	 */
	void testNetwork();

    /**
     * @return true, если включен режим работы через прокси, false иначе
     */
    boolean hasProxy();
}
