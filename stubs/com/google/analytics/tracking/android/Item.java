// Stand-in for the Google Analytics Android SDK v2's Item, written for this project;
// it only holds its values.
package com.google.analytics.tracking.android;

public class Item {
    public final String sku;
    public final String productName;
    public final long priceInMicros;
    public final long quantity;
    public final String productCategory;

    private Item(Builder builder) {
        sku = builder.sku;
        productName = builder.productName;
        priceInMicros = builder.priceInMicros;
        quantity = builder.quantity;
        productCategory = builder.productCategory;
    }

    public static class Builder {
        private final String sku;
        private final String productName;
        private final long priceInMicros;
        private final long quantity;
        private String productCategory;

        public Builder(String sku, String productName, long priceInMicros, long quantity) {
            this.sku = sku;
            this.productName = productName;
            this.priceInMicros = priceInMicros;
            this.quantity = quantity;
        }

        public Builder setProductCategory(String productCategory) {
            this.productCategory = productCategory;
            return this;
        }

        public Item build() {
            return new Item(this);
        }
    }
}
