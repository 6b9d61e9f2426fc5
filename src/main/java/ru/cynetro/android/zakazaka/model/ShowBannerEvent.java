package ru.cynetro.android.zakazaka.model;

/**
 * Сообщает что баннер нужно показать
 *
 */
public class ShowBannerEvent {
}
