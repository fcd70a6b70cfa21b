/*
 * Holds one product-market offer: its id, the resource image name, an int quality, and the seller,
 * price and stock as text. All fields are set once at construction and only read after that, so an
 * offer never changes once it is built.
 */
package com.norrovia.suna.models;

/**
 * One offer of the product market. A quality of 0 means the product has none.
 */
public class Product {

    private final String id;
    private final String resourceImage;
    private final int quality;
    private final String seller;
    private final String price;
    private final String stock;

    public Product(String id, String resourceImage, int quality, String seller, String price, String stock) {
        this.id = id;
        this.resourceImage = resourceImage;
        this.quality = quality;
        this.seller = seller;
        this.price = price;
        this.stock = stock;
    }

    public String getId() {
        return id;
    }

    public String getResourceImage() {
        return resourceImage;
    }

    public int getQuality() {
        return quality;
    }

    public String getSeller() {
        return seller;
    }

    public String getStock() {
        return stock;
    }

    public String getPrice() {
        return price;
    }
}
