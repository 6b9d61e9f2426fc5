package ru.cynetro.android.zakazaka.model;

/**
 * Интерфейс для обновления ресторанов
 *
 */
public interface UpdateRestAfterLogin {

    /**
     * Обновить список ресторанов
     */
    public void updateRestList();
}
