package com.pelrero.websales.app.core.sale;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Codes must stay unique, since LOOKUP keeps one constant per code. The basket types are 10000
 * plus the base code: 10130 = 10000 + 130 and 10133 = 10000 + 133.
 */
public enum DocumentType {
    UNKNOWN(0),

    /**
     * Корзина накладной
     */
    BASKET_INVOICE(10130),
    /**
     * Корзина накладной с уценкой
     */
    BASKET_MARKDOWN(10133),
    /**
     * Накладная
     */
    INVOICE(130),
    /**
     * Накладная с уценкой
     */
    MARKDOWN(133),
    /**
     * Спецификация
     */
    SPECIFICATION(126),
    /**
     * Счет
     */
    BILL(127),
    /**
     * Счет-фактура
     */
    BILL_OF_INVOICE(129),
    TRANSFER_SUM_62_2(253),
    /**
     * Подарочные сертификаты
     */
    GIFT_CARD(134),
    /**
     * Транзит
     */
    TRANSIT(154),
    /**
     * ПКО Приходный кассовый ордер
     */
    PKO(170),
    /**
     * РКО Расходный кассовый ордер
     */
    RKO(171),
    /**
     * Оплата по карте
     */
    PAY_BY_CARD(172),
    /**
     * Перемещение ДС
     */
    MOVE_OF_CASH(243),
    /**
     * Не определено
     */
    NOT_DEFINED(247),

    /**
     * Платежи по продажам
     */
    PAYMENT_SALES(248),
    /**
     * Z отчет
     */
    Z_REPORT(255),
    PUNCH_LIST(252),
    /**
     * Начисление бонусов
     */
    BONUSES(263),
    /**
     * Выдача подарочных сертификатов
     */
    DISTRIBUTE_GIFT_CERTIFICATE(265),
    /**
     * Запрос товара
     */
    GOODS_REQUEST(233),
    /**
     * Перемещение товаров
     */
    MOVING_GOODS(291),
    /**
     * Деньги
     */
    CASH(175),
    /**
     * Инвентаризация
     */
    INVENTORY(161),
    /**
     * Акт выполненных работ
     */
    ACT_PERFORMED_WORKS(250),
    /**
     * Накладная доставка
     */
    DEVIVERY_SALES(264)
    ;

    private static final Map<Integer, DocumentType> LOOKUP = new HashMap<>();

    static {
        for (DocumentType item : EnumSet.allOf(DocumentType.class)) {
            LOOKUP.put(item.getCode(), item);
        }
    }

    private final int code;

    private DocumentType(final int code) {
        this.code = code;
    }

    /**
     * Integer.parseInt throws NumberFormatException for null, empty or non-numeric text, including
     * text with spaces. Such input does not fall back to UNKNOWN.
     */
    public static DocumentType get(String code) {
        return get(Integer.parseInt(code));
    }

    /**
     * Unlisted codes map to UNKNOWN.
     */
    public static DocumentType get(int code) {
        return LOOKUP.containsKey(code) ? LOOKUP.get(code) : UNKNOWN;
    }

    public int getCode() {
        return code;
    }

    /**
     * Returns the numeric code, not the name.
     */
    public String toString() {
        return Integer.toString(code);
    }
}
