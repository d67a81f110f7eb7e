package com.lorsato.stub.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in backend: the products (deals) the server holds in memory: each product with its
 * rounds (deals) and their orders, its members (viewers, buyers, commenters, the captain, with
 * their thumbs up or down), its board's comments, plus the server's own fixed list of product
 * categories. Read and written under the Store lock, as every handler runs. Other parts read it
 * through the plain getters (home page, post embeds, chat links).
 *
 * Deal statuses are components/view/DealStatusView's: 11 in review, 12 rejected, 20 open, 30
 * full, 41 closed failed, 42 closed and shipping, 43 finished. A new product's first round is
 * in review until the stand-in reviewer opens it; an edit is a product of its own
 * (parentProductId set) until the reviewer publishes it into the product it edits.
 */
public class DealStore {

	public static final int STATUS_REVIEW = 11;
	public static final int STATUS_REJECTED = 12;
	public static final int STATUS_OPEN = 20;
	public static final int STATUS_LOCKED = 30;
	public static final int STATUS_CLOSED_FAILED = 41;
	public static final int STATUS_CLOSED_SHIPPING = 42;
	public static final int STATUS_CLOSED_FINISHED = 43;

	/** ship statuses of an order (ProductGlobal.SHIP_STATUS_*) */
	public static final int SHIP_NONE = 0;
	public static final int SHIP_SHIPPING = 1;
	public static final int SHIP_SHIPPED = 2;
	public static final int SHIP_ACCEPTED = 3;
	public static final int SHIP_REJECTED = 4;

	/** products and versions under review, by id (ids grow, so the map keeps them in time order) */
	public static final Map<Long, Product> products = new LinkedHashMap<Long, Product>();

	/** The product categories a product is filed under: three levels, level ids are category ids. */
	public static final List<Category> CATEGORIES = new ArrayList<Category>();

	static {
		String[][][] tree = {
				{ { "Food" }, { "Fresh", "Fruit", "Vegetables", "Seafood" }, { "Snacks", "Sweets", "Nuts" } },
				{ { "Home" }, { "Kitchen", "Cookware", "Tableware" }, { "Living", "Bedding", "Storage" } },
				{ { "Electronics" }, { "Phones", "Handsets", "Accessories" }, { "Computers", "Laptops", "Parts" } },
				{ { "Clothing" }, { "Women", "Dresses", "Shoes" }, { "Men", "Shirts", "Shoes" } },
				{ { "Services" }, { "Travel", "Tours", "Tickets" }, { "Learning", "Courses", "Books" } } };
		for (int l1 = 0; l1 < tree.length; l1++) {
			long id1 = (l1 + 1) * 10000L;
			CATEGORIES.add(new Category(id1, id1, 0, 0, tree[l1][0][0]));
			for (int l2 = 1; l2 < tree[l1].length; l2++) {
				long id2 = id1 + l2 * 100L;
				CATEGORIES.add(new Category(id2, id1, id2, 0, tree[l1][l2][0]));
				for (int l3 = 1; l3 < tree[l1][l2].length; l3++) {
					long id3 = id2 + l3;
					CATEGORIES.add(new Category(id3, id1, id2, id3, tree[l1][l2][l3]));
				}
			}
		}
	}

	public static Product product(long _id) {
		return products.get(_id);
	}

	/** The products themselves (no versions under review), oldest first. */
	public static List<Product> mains() {
		List<Product> r = new ArrayList<Product>();
		for (Product p : products.values()) {
			if (p.parentProductId == 0) {
				r.add(p);
			}
		}
		return r;
	}

	public static Category category(long _id) {
		for (Category c : CATEGORIES) {
			if (c.id == _id) {
				return c;
			}
		}
		return null;
	}

	/** A product (its card); bonus in yuan as the app sends it. */
	public static class Product {
		public long id;
		public long categoryId;
		public long captainId;
		public long parentProductId;
		public long childProductId;
		public String title = "";
		public int bPublic = 1;
		public int titleImageVersion;
		public String titleImageSize = "";
		public String shipRegion = "";
		public String refundPolicy = "";
		public double bonus;
		public int valid = 1;
		public int viewCount;
		public long time;
		public final List<Trade.Content> contents = new ArrayList<Trade.Content>();
		/** rounds, oldest first; the last is the current one */
		public final List<Deal> deals = new ArrayList<Deal>();
		/** by account id */
		public final Map<Long, Member> members = new LinkedHashMap<Long, Member>();
		public final List<Comment> comments = new ArrayList<Comment>();

		public Deal deal() {
			return deals.isEmpty() ? null : deals.get(deals.size() - 1);
		}

		public Deal deal(long _dealId) {
			for (Deal d : deals) {
				if (d.id == _dealId) {
					return d;
				}
			}
			return null;
		}

		public Member member(long _accountId) {
			return members.get(_accountId);
		}

		public int count(int _opinion) {
			int n = 0;
			for (Member m : members.values()) {
				if (m.opinion == _opinion) {
					n++;
				}
			}
			return n;
		}

		public int activeMembers() {
			int n = 0;
			for (Member m : members.values()) {
				if (m.active) {
					n++;
				}
			}
			return n;
		}

		/**
		 * the average of one grade of the rated orders, 0 when none; an order's grade is product x
		 * 100 + shipping x 10 + captain, and _place (100, 10 or 1) picks one
		 */
		public float grade(int _place) {
			int n = 0;
			int sum = 0;
			for (Deal d : deals) {
				for (Order o : d.orders) {
					if (o.grade > 0) {
						n++;
						sum += o.grade / _place % 10;
					}
				}
			}
			return n == 0 ? 0 : (float) sum / n;
		}
	}

	/** One round of a product: price in yuan, quantity the goal. */
	public static class Deal {
		public long id;
		public long productId;
		public int series;
		public double price;
		public int quantity;
		public long startTime;
		public long endTime;
		public long closeTime;
		public int status = STATUS_REVIEW;
		public double bonus;
		/** what the captain's balance froze for it (price times goal), in fen */
		public int deposit;
		public final List<Order> orders = new ArrayList<Order>();

		public int paidQuantity() {
			int n = 0;
			for (Order o : orders) {
				n += o.quantity;
			}
			return n;
		}

		public Order order(long _accountId) {
			for (Order o : orders) {
				if (o.accountId == _accountId) {
					return o;
				}
			}
			return null;
		}

		public int delivered() {
			int n = 0;
			for (Order o : orders) {
				if (o.shipStatus == SHIP_ACCEPTED) {
					n += o.quantity;
				}
			}
			return n;
		}

		public boolean isOpen() {
			return status == STATUS_OPEN || status == STATUS_LOCKED;
		}

		public boolean isClosed() {
			return status == STATUS_CLOSED_FAILED || status == STATUS_CLOSED_SHIPPING || status == STATUS_CLOSED_FINISHED;
		}
	}

	/** An account's order in a round (model.DealMemberModel), with the address it ships to. */
	public static class Order {
		public long id;
		public long dealId;
		public long accountId;
		public long addressId;
		public int quantity;
		public String msgToSeller = "";
		public int shipStatus;
		public String trackingNum = "";
		public String shipCompany = "";
		public int grade;
		public String gradeComments = "";
		public int gradePointsEarned;
		public long timePurchase;
		public String receipt = "";
		public String country = "";
		public String state = "";
		public String city = "";
		public String district = "";
		public String address = "";
		public String zip = "";
		public String name = "";
		public String phone = "";
		/** what the balance paid, in fen (refunded on cancel) */
		public int paid;
		/** paid out to the captain once received */
		public boolean settled;
	}

	/** An account's part in a product (model.ProductMemberModel). */
	public static class Member extends Trade.Member {
		public long productId;
		public long lastViewTime;
		/** 0 none, 1 thumb up, 2 thumb down */
		public int opinion;
		public boolean bought;
	}

	/**
	 * A message on a product's board (its picture image type 2), with a topic and the captain's
	 * check: 0 waiting for the captain, 1 approved, 2 rejected, 3 answered.
	 */
	public static class Comment extends Trade.Comment {
		public int topic;
		public String reply = "";
		public int check;
		public boolean deleted;
	}

	/** A product category: id, its level-1, level-2 and level-3 ids (0 above its own level), name. */
	public static class Category {
		public final long id;
		public final long level1;
		public final long level2;
		public final long level3;
		public final String name;
		/** the share of a sale the platform keeps */
		public final float feeRatio = 0.02f;

		Category(long _id, long _level1, long _level2, long _level3, String _name) {
			id = _id;
			level1 = _level1;
			level2 = _level2;
			level3 = _level3;
			name = _name;
		}

		public boolean under(long _categoryId) {
			return _categoryId == 0 || level1 == _categoryId || level2 == _categoryId || level3 == _categoryId;
		}
	}
}
