/*
 * Describes a product that has an id and can have its remaining and reserved quantities set.
 */
package com.pelrero.websales.app.core.sale;

public interface IProduct {
    public String getId();

    public void setRemains(int remains);

    public void setReserve(int reserve);
}
