package appstore;

import java.util.ArrayList;

/**
 * Stand-in for the app store's billing service, which can't be reached here: the products that it
 * sells (none, unless a test adds one to getProducts()) and whether the player paid for one, which
 * is never.
 */
public class AppStore {
    public static class Product {
        private final String id;
        private final String title;

        public Product(String id, String title) {
            this.id = id;
            this.title = title;
        }

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }
    }

    private static final ArrayList<Product> products = new ArrayList<Product>();

    /**
     * @return the products on sale, as a list that a test may add to
     */
    public static ArrayList<Product> getProducts() {
        return products;
    }

    /**
     * @return false: every product answers unpaid
     */
    public static boolean isPurchased(String productId) {
        return false;
    }
}
