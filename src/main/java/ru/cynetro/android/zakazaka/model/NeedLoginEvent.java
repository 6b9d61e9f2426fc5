package ru.cynetro.android.zakazaka.model;

/**
 * Событие запрашивает логин
 *
 */
public class NeedLoginEvent {
}
