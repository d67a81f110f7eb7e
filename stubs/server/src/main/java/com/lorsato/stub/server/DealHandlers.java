package com.lorsato.stub.server;

import com.lorsato.stub.server.DealStore.Category;
import com.lorsato.stub.server.DealStore.Comment;
import com.lorsato.stub.server.DealStore.Deal;
import com.lorsato.stub.server.DealStore.Member;
import com.lorsato.stub.server.DealStore.Order;
import com.lorsato.stub.server.DealStore.Product;
import com.lorsato.stub.server.Trade.Content;
import com.lorsato.w.pdu.PDU;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Stand-in backend: the product (deal) PDUs (C2S_MyProducts 1150 ...
 * C2S_ProductMyReferrals 1184, C2S_PurchaseProduct 1165, C2S_Deal*), answered with the S2C
 * PDUs pdu/ctrl/ProductCtrl reads, from what clients sent and what DealStore holds. Orders paid
 * from the balance move the account's stored balance (the app checks the pay password with
 * C2S_MeAction 4 before it sends the purchase); the captain is paid when the buyer confirms
 * receipt. WeChat, Alipay and the web pay page get an order that stays unpaid. Product links to
 * chat groups are ChatLinkHandlers'; this part tells it, the home page, post embeds and captain
 * histories about products through their lookups.
 */
public class DealHandlers {

	/** image types (utils.Common/AvatarUtil): product title picture, description picture, board picture */
	static final int IMAGE_TITLE = 5;
	static final int IMAGE_CONTENT = 4;
	static final int IMAGE_COMMENT = 2;
	/** CommCtrl notice types: product approved, turned down, a buyer asks for a refund, an order shipped */
	private static final int NOTICE_VERIFIED = 1;
	private static final int NOTICE_REJECTED = 2;
	private static final int NOTICE_REFUND = 7;
	private static final int NOTICE_SHIPPED = 11;

	static void register(Dispatcher _d) {
		_d.on(PDU.C2S_MY_PRODUCT, DealHandlers::myProducts);
		_d.on(PDU.C2S_PRODUCT_ADD, DealHandlers::add);
		_d.on(PDU.C2S_PRODUCT_ACTION, DealHandlers::action);
		_d.on(PDU.C2S_PRODUCT_MODIFY, DealHandlers::edit);
		_d.on(PDU.C2S_PRODUCT_SEARCH, DealHandlers::query);
		_d.on(PDU.C2S_PRODUCT_MEMBER_MODIFY, DealHandlers::memberModify);
		_d.on(PDU.C2S_PRODUCT_MEMBER_LIST, DealHandlers::memberQuery);
		_d.on(PDU.C2S_DEAL_MEMBER_MODIFY, DealHandlers::orderModify);
		_d.on(PDU.C2S_DEAL_PAST_LIST, DealHandlers::pastList);
		_d.on(PDU.C2S_PRODUCT_PARTICIPATED, DealHandlers::participated);
		_d.on(PDU.C2S_PRODUCT_NEW_DEAL, DealHandlers::newDeal);
		_d.on(PDU.C2S_MY_ORDER, DealHandlers::myOrders);
		_d.on(PDU.C2S_PURCHASE_PROUDCT, DealHandlers::purchase);
		_d.on(PDU.C2S_DEAL_CATEGORY_QUERY, DealHandlers::categories);
		_d.on(PDU.C2S_PRODUCT_COMMENT_MSG_ADD, DealHandlers::commentAdd);
		_d.on(PDU.C2S_PRODUCT_COMMENT_ACTION, DealHandlers::commentAction);
		_d.on(PDU.C2S_PRODUCT_COMMENT_SYNC, DealHandlers::commentSync);
		// web pay: [amount, before, after, product, referrer, address, message]
		_d.on(PDU.C2S_PRODUCT_GET_PAY_KEY, (_conn, _pdu) -> providerOrder(_conn, 60, Pdus.l(_pdu, 3), Pdus.l(_pdu, 4),
				Pdus.i(_pdu, 1), Pdus.i(_pdu, 2), Pdus.l(_pdu, 5), Pdus.str(_pdu, 6)));
		_d.on(PDU.C2S_DEAL_CANCEL_ORDER, DealHandlers::cancelOrder);
		_d.on(PDU.C2S_DEAL_APPLY_REFUND, DealHandlers::applyRefund);
		_d.on(PDU.C2S_DEAL_SYNC, DealHandlers::dealSync);
		// WeChat and Alipay: [product, referrer, amount, before, after, address, message]
		_d.on(PDU.C2S_PRODUCT_WX_PREPAY_ID, (_conn, _pdu) -> providerOrder(_conn, 50, Pdus.l(_pdu, 0), Pdus.l(_pdu, 1),
				Pdus.i(_pdu, 3), Pdus.i(_pdu, 4), Pdus.l(_pdu, 5), Pdus.str(_pdu, 6)));
		_d.on(PDU.C2S_PRODUCT_WX_ORDER_QUERY,
				(_conn, _pdu) -> _conn.send(Pdus.of(PDU.S2C_PRODUCT_WX_ORDER_QUERY, Trade.wxStatus(Pdus.str(_pdu, 1)))));
		_d.on(PDU.C2S_PRODUCT_ALIPAY_ORDER_INFO, (_conn, _pdu) -> providerOrder(_conn, 70, Pdus.l(_pdu, 0),
				Pdus.l(_pdu, 1), Pdus.i(_pdu, 3), Pdus.i(_pdu, 4), Pdus.l(_pdu, 5), Pdus.str(_pdu, 6)));
		_d.on(PDU.C2S_PRODUCT_MY_REFERRALS, DealHandlers::referrals);

		// what the other parts read about products
		ChatStore.products = _id -> {
			Product p = DealStore.product(_id);
			return p == null ? null : Trade.target(p.title, p.titleImageVersion, p.captainId);
		};
		ChatStore.productThreads = DealHandlers::threads;
		SocialHandlers.productEmbed = _id -> {
			Product p = DealStore.product(_id);
			if (p == null) {
				return null;
			}
			if (!published(p)) {
				return new ArrayList<Object>();
			}
			return new ArrayList<Object>(Arrays.asList(p.id, p.title, p.titleImageVersion, firstText(p)));
		};
		SocialHandlers.captainedDeals = _accountId -> {
			List<List<Object>> r = new ArrayList<List<Object>>();
			for (Product p : DealStore.mains()) {
				if (p.captainId != _accountId || !published(p)) {
					continue;
				}
				for (Deal d : p.deals) {
					List<Object> e = new ArrayList<Object>(Arrays.asList(p.id, p.title, p.titleImageVersion, p.grade(100),
							p.grade(10), p.grade(1)));
					e.addAll(dealBlocks(d));
					e.add("");
					e.add(d.bonus);
					e.add(contentJson(p));
					r.add(0, e);
				}
			}
			return r;
		};
		SocialHandlers.homeProducts = _viewer -> {
			List<List<Object>> r = new ArrayList<List<Object>>();
			for (Product p : DealStore.mains()) {
				Deal d = p.deal();
				if (listed(p) && d.isOpen()) {
					r.add(0, new ArrayList<Object>(Arrays.asList(p.id, p.title, p.titleImageVersion, p.activeMembers(),
							d.price, d.bonus)));
				}
			}
			return r;
		};
	}

	// ---- records

	static PDU notify(int _type, int _result, Object... _args) {
		return Trade.notify(PDU.S2C_PRODUCT_NOTIFY, _type, _result, _args);
	}

	/** Out of review: its round is not in review or rejected. */
	static boolean published(Product _p) {
		Deal d = _p.deal();
		return d != null && d.status != DealStore.STATUS_REVIEW && d.status != DealStore.STATUS_REJECTED;
	}

	/** In searches and on the home page: a published, public product. */
	static boolean listed(Product _p) {
		return _p.parentProductId == 0 && _p.valid == 1 && _p.bPublic == 1 && published(_p);
	}

	/** The 10 deal blocks: id, product, series, price, goal, start, end, close, status, paid quantity. */
	static List<Object> dealBlocks(Deal _d) {
		return new ArrayList<Object>(Arrays.asList(_d.id, _d.productId, _d.series, _d.price, _d.quantity, _d.startTime,
				_d.endTime, _d.closeTime, _d.status, _d.paidQuantity()));
	}

	/** The 10 product blocks of the past-round and order records. */
	static List<Object> productBlocks(Product _p) {
		return new ArrayList<Object>(Arrays.asList(_p.id, _p.categoryId, _p.captainId, _p.parentProductId, _p.title,
				_p.titleImageVersion, _p.shipRegion, _p.refundPolicy, _p.titleImageSize, _p.activeMembers()));
	}

	/**
	 * The 28 blocks of S2C_ProductSearch, SearchMine, SearchInSubmit (and the start of
	 * SearchById): the product, the round, the viewer's member, description and order, views,
	 * bonus, public.
	 */
	static List<Object> record(Product _p, Deal _d, long _viewer) {
		Deal d = _d != null ? _d : new Deal();
		List<Object> r = new ArrayList<Object>(Arrays.asList(_p.id, _p.categoryId, _p.captainId, _p.parentProductId,
				_p.title, _p.titleImageVersion, _p.shipRegion, _p.refundPolicy, _p.titleImageSize, _p.count(1),
				_p.count(2), _p.activeMembers()));
		r.addAll(dealBlocks(d));
		r.set(13, _p.id);
		r.add(memberJson(_p.member(_viewer)));
		r.add(contentJson(_p));
		r.add(orderJson(d.order(_viewer)));
		r.add(_p.viewCount);
		r.add(d.bonus);
		r.add(_p.bPublic);
		return r;
	}

	/** model.ProductMemberModel.joson2bean's keys; "" when there is no member. */
	static String memberJson(Member _m) {
		if (_m == null) {
			return "";
		}
		return new JSONObject().put("id", _m.id).put("productId", _m.productId).put("accountId", _m.accountId)
				.put("referrer", _m.referrerId).put("joinTime", _m.joinTime).put("lastViewTime", _m.lastViewTime)
				.put("opinion", _m.opinion).put("silent", _m.silent).put("active", _m.active).put("bought", _m.bought)
				.put("level", _m.level).toString();
	}

	/** model.ProductContentModel.json2bean's array. */
	static String contentJson(Product _p) {
		return Trade.contentJson(_p.contents, "productId", _p.id);
	}

	/** The first text of a product's description, "" when none. */
	static String firstText(Product _p) {
		for (Content c : _p.contents) {
			if (c.type == 1) {
				return c.text;
			}
		}
		return "";
	}

	/** model.DealMemberModel.joson2bean's keys (the deal_member columns); "" when there is no order. */
	static String orderJson(Order _o) {
		if (_o == null) {
			return "";
		}
		return new JSONObject().put("id", _o.id).put("dealId", _o.dealId).put("accountId", _o.accountId)
				.put("addressId", _o.addressId).put("quantity", _o.quantity).put("msgToSeller", _o.msgToSeller)
				.put("shipStatus", _o.shipStatus).put("trackingNum", _o.trackingNum).put("shipCompany", _o.shipCompany)
				.put("grade", _o.grade).put("gradeComments", _o.gradeComments)
				.put("bGradePointsEarned", _o.gradePointsEarned).put("timePurchase", _o.timePurchase)
				.put("receipt", _o.receipt).put("country", _o.country).put("state", _o.state).put("city", _o.city)
				.put("district", _o.district).put("address", _o.address).put("zip", _o.zip).put("name", _o.name)
				.put("phone", _o.phone).toString();
	}

	/** A product's board threads of an account: S2C_MyProductCommentList's 16 blocks each. */
	static List<List<Object>> threads(long _accountId) {
		List<List<Object>> r = new ArrayList<List<Object>>();
		for (Product p : DealStore.mains()) {
			Member m = p.member(_accountId);
			Deal d = p.deal();
			if (m != null && m.active && d != null) {
				List<Object> e = new ArrayList<Object>(Arrays.asList(p.id, p.captainId, p.title, p.titleImageVersion));
				e.addAll(dealBlocks(d));
				e.add(m.id);
				e.add(m.silent ? 1 : 0);
				r.add(e);
			}
		}
		return r;
	}

	/** The member of an account, made when it first comes (Trade.member), its last view then. */
	static Member member(Product _p, long _accountId, long _referrerId) {
		Member m = Trade.member(_p.members, "productMember", _accountId, _referrerId, 2, _p.id, Member::new);
		m.productId = _p.id;
		if (m.lastViewTime == 0) {
			m.lastViewTime = m.joinTime;
		}
		return m;
	}

	/** S2C_ProductCommentSystemMsg to the board, captain aside: 0 given up, 1 new round, 2 changed, 3 closed, 4 failed. */
	private static void boardMsg(Product _p, int _type) {
		Deal d = _p.deal();
		PDU msg = _type == 3 ? Pdus.of(PDU.S2C_PRODUCT_COMMENT_SYSTEM_MSG, _type, _p.id, _p.captainId, _p.title, d.series)
				: Pdus.of(PDU.S2C_PRODUCT_COMMENT_SYSTEM_MSG, _type, _p.id, _p.captainId, _p.title, d.id, d.status, d.series);
		Trade.toBoard(_p.members.values(), _p.captainId, msg);
	}

	// ---- add, edit, review

	/**
	 * A new product or version from [product (11), deal (9), local member id, description items]:
	 * its round in review, its pictures stored; answers the notify type with the pairs of local
	 * and server ids ProductCtrl.updateProductData reads.
	 */
	private static Product submit(Conn _conn, PDU _pdu, int _type) {
		Store store = Store.INSTANCE;
		long now = System.currentTimeMillis();
		Product p = new Product();
		p.id = store.nextId("product");
		p.categoryId = Pdus.l(_pdu, 1);
		p.captainId = _conn.accountId();
		p.parentProductId = Pdus.l(_pdu, 3);
		p.title = Pdus.str(_pdu, 4);
		p.bPublic = Pdus.i(_pdu, 5);
		p.shipRegion = Pdus.str(_pdu, 7);
		p.refundPolicy = Pdus.str(_pdu, 8);
		p.bonus = Trade.dbl(Pdus.str(_pdu, 9));
		p.titleImageSize = Pdus.str(_pdu, 10);
		p.time = now;
		byte[] image = Pdus.bytes(_pdu, 6);
		if (image.length > 0) {
			store.putImage(IMAGE_TITLE, p.id, image);
			p.titleImageVersion = 1;
			if (p.titleImageSize.isEmpty()) {
				p.titleImageSize = Trade.imageSize(image);
			}
		}
		Deal d = round(p, _pdu, 11, 1, DealStore.STATUS_REVIEW, p.bonus);
		Member captain = member(p, p.captainId, 0);
		captain.active = true;
		List<Object> args = new ArrayList<Object>(Arrays.asList(Pdus.l(_pdu, 0), p.id, Pdus.l(_pdu, 11), d.id,
				Pdus.l(_pdu, 20), captain.id));
		Trade.contents(_pdu, 21, "productContent", IMAGE_CONTENT, p.contents, args);
		DealStore.products.put(p.id, p);
		_conn.send(notify(_type, 1, args.toArray()));
		return p;
	}

	/**
	 * A product's next round from the deal blocks at _from (model.DealModel: local id, product,
	 * series, price, quantity, start, end, close), its series at least _series.
	 */
	private static Deal round(Product _p, PDU _pdu, int _from, int _series, int _status, double _bonus) {
		Deal d = new Deal();
		d.id = Store.INSTANCE.nextId("deal");
		d.productId = _p.id;
		d.series = Math.max(_series, Pdus.i(_pdu, _from + 2));
		d.price = Trade.dbl(Pdus.str(_pdu, _from + 3));
		d.quantity = Pdus.i(_pdu, _from + 4);
		d.startTime = Pdus.l(_pdu, _from + 5);
		d.endTime = Pdus.l(_pdu, _from + 6);
		d.closeTime = Pdus.l(_pdu, _from + 7);
		d.status = _status;
		d.bonus = _bonus;
		_p.deals.add(d);
		return d;
	}

	// C2S_ProductAdd: the first round goes to review, its deposit frozen (MeNotify 34 when the
	// balance is short); the stand-in reviewer opens it
	static void add(Conn _conn, PDU _pdu) {
		int deposit = Trade.fen(Trade.dbl(Pdus.str(_pdu, 14))) * Pdus.i(_pdu, 15);
		if (!Trade.freeze(_conn.accountId(), deposit, Pdus.str(_pdu, 4))) {
			_conn.send(MeHandlers.meNotify(34, 1, _conn.account().cashFrozen));
			return;
		}
		Product p = submit(_conn, _pdu, 1);
		p.deal().deposit = deposit;
		p.parentProductId = 0;
		final long id = p.id;
		Trade.review(() -> publish(id));
	}

	// C2S_ProductEdit: the edit is a version in review until it is published into the product
	static void edit(Conn _conn, PDU _pdu) {
		Product parent = DealStore.product(Pdus.l(_pdu, 3));
		if (parent == null || parent.captainId != _conn.accountId() || parent.parentProductId != 0) {
			_conn.send(notify(3, 0));
			return;
		}
		if (parent.childProductId != 0) {
			DealStore.products.remove(parent.childProductId);
		}
		Product child = submit(_conn, _pdu, 3);
		if (Store.INSTANCE.images.get(IMAGE_TITLE + "_" + child.id) == null) {
			Trade.copyImage(IMAGE_TITLE, parent.id, child.id);
			child.titleImageVersion = parent.titleImageVersion;
			child.titleImageSize = parent.titleImageSize;
		} else {
			child.titleImageVersion = parent.titleImageVersion + 1;
		}
		parent.childProductId = child.id;
		final long id = child.id;
		Trade.review(() -> publish(id));
	}

	/**
	 * The stand-in reviewer's approval (S2C_ProductNotify 9 to the captain, as ProductCtrl
	 * .reSetProdcutData reads it): a new product's round opens; a version replaces what it edits,
	 * its round taking an open round's place with the open round's times, or opening from now.
	 */
	static void publish(long _id) {
		Product p = DealStore.product(_id);
		Deal d = p == null ? null : p.deal();
		if (d == null || d.status != DealStore.STATUS_REVIEW) {
			return;
		}
		if (p.parentProductId == 0) {
			d.status = DealStore.STATUS_OPEN;
			Hub.send(p.captainId, notify(9, 1, p.id));
			SocialHandlers.systemMsg(p.captainId, NOTICE_VERIFIED, p.title);
			return;
		}
		Product parent = DealStore.product(p.parentProductId);
		DealStore.products.remove(p.id);
		if (parent == null || parent.childProductId != p.id) {
			return;
		}
		parent.childProductId = 0;
		parent.categoryId = p.categoryId;
		parent.title = p.title;
		parent.bPublic = p.bPublic;
		parent.titleImageVersion = p.titleImageVersion;
		parent.titleImageSize = p.titleImageSize;
		parent.shipRegion = p.shipRegion;
		parent.refundPolicy = p.refundPolicy;
		parent.bonus = p.bonus;
		parent.contents.clear();
		parent.contents.addAll(p.contents);
		Trade.copyImage(IMAGE_TITLE, p.id, parent.id);
		Deal pd = parent.deal();
		if (pd != null && (pd.isOpen() || pd.status == DealStore.STATUS_REVIEW)) {
			pd.price = d.price;
			pd.quantity = d.quantity;
			pd.bonus = d.bonus;
			pd.closeTime = d.closeTime;
			if (pd.status == DealStore.STATUS_REVIEW) {
				long now = System.currentTimeMillis();
				pd.endTime = now + d.endTime - d.startTime;
				pd.startTime = now;
				pd.status = DealStore.STATUS_OPEN;
			}
		}
		Hub.send(parent.captainId, notify(9, 1, parent.id));
		SocialHandlers.systemMsg(parent.captainId, NOTICE_VERIFIED, parent.title);
		boardMsg(parent, 2);
	}

	/** The stand-in reviewer turns down a product or an edit in review (only a test asks: stub/review). */
	static boolean reject(long _id, String _reason) {
		Product p = DealStore.product(_id);
		Deal d = p == null ? null : p.deal();
		if (d == null || d.status != DealStore.STATUS_REVIEW) {
			return false;
		}
		Product shown = p;
		if (p.parentProductId == 0) {
			d.status = DealStore.STATUS_REJECTED;
			freeDeposit(p, d);
		} else {
			DealStore.products.remove(p.id);
			shown = DealStore.product(p.parentProductId);
			if (shown == null || shown.childProductId != p.id) {
				return true;
			}
			shown.childProductId = 0;
		}
		Hub.send(p.captainId, notify(9, 0, shown.id));
		SocialHandlers.systemMsg(p.captainId, NOTICE_REJECTED, p.title, _reason);
		return true;
	}

	/** Gives the captain back the deposit frozen for a round. */
	private static void freeDeposit(Product _p, Deal _d) {
		Trade.freeze(_p.captainId, -_d.deposit, _p.title);
		_d.deposit = 0;
	}

	/** Gives back what the balance paid for the orders of a round. */
	private static void refundAll(Product _p, Deal _d) {
		for (Order o : _d.orders) {
			if (o.paid > 0 && !o.settled) {
				Trade.refund(o.accountId, o.paid, _p.title);
				o.paid = 0;
				o.shipStatus = 5;
			}
		}
	}

	// C2S_ProductAction: [type, product, arg]: 1 delete, 3 leave the board, 4 give up, 5 close as
	// succeeded, 6 close as failed, 7 cancel the round
	static void action(Conn _conn, PDU _pdu) {
		long me = _conn.accountId();
		int type = Pdus.i(_pdu, 0);
		long id = Pdus.l(_pdu, 1);
		Product p = DealStore.product(id);
		Deal d = p == null ? null : p.deal();
		boolean captain = p != null && p.captainId == me;
		switch (type) {
		case 1:
			if (!captain) {
				_conn.send(notify(2, 0));
				return;
			}
			for (Deal each : p.deals) {
				refundAll(p, each);
				freeDeposit(p, each);
			}
			DealStore.products.remove(p.childProductId);
			DealStore.products.remove(p.id);
			Product parent = DealStore.product(p.parentProductId);
			if (parent != null && parent.childProductId == p.id) {
				parent.childProductId = 0;
			}
			_conn.send(notify(2, 1, id));
			break;
		case 3: {
			Member m = p == null ? null : p.member(me);
			if (m == null) {
				_conn.send(notify(14, 0));
				return;
			}
			m.active = false;
			_conn.send(notify(14, 1, id, m.id));
			break;
		}
		case 4:
		case 6:
		case 7: {
			int answer = type == 4 ? 10 : type == 6 ? 31 : 44;
			if (!captain || d == null || d.isClosed()) {
				_conn.send(notify(answer, 0));
				return;
			}
			d.status = DealStore.STATUS_CLOSED_FAILED;
			d.closeTime = System.currentTimeMillis();
			refundAll(p, d);
			freeDeposit(p, d);
			_conn.send(notify(answer, 1, id));
			boardMsg(p, type == 4 ? 0 : 4);
			break;
		}
		case 5:
			if (!captain || d == null || !d.isOpen()) {
				_conn.send(notify(30, 0));
				return;
			}
			d.status = DealStore.STATUS_CLOSED_SHIPPING;
			d.closeTime = System.currentTimeMillis();
			for (Order o : d.orders) {
				o.shipStatus = DealStore.SHIP_SHIPPING;
			}
			_conn.send(notify(30, 1, id));
			boardMsg(p, 3);
			break;
		default:
			System.out.println("[deal] action " + type + " not answered");
			break;
		}
	}

	// C2S_ProductNewDeal: [product, deal (9), bonus]: the next round of a product whose round
	// closed, its deposit frozen
	static void newDeal(Conn _conn, PDU _pdu) {
		Product p = DealStore.product(Pdus.l(_pdu, 0));
		Deal last = p == null ? null : p.deal();
		int deposit = Trade.fen(Trade.dbl(Pdus.str(_pdu, 4))) * Pdus.i(_pdu, 5);
		if (p == null || p.captainId != _conn.accountId() || last != null && !last.isClosed()
				|| !Trade.freeze(p.captainId, deposit, p.title)) {
			_conn.send(notify(7, 0));
			return;
		}
		Deal d = round(p, _pdu, 1, last == null ? 1 : last.series + 1, DealStore.STATUS_OPEN,
				Trade.dbl(Pdus.str(_pdu, 10)));
		d.deposit = deposit;
		p.bonus = d.bonus;
		_conn.send(notify(7, 1, p.id, Pdus.l(_pdu, 1), d.id));
		boardMsg(p, 1);
	}

	// ---- queries

	// C2S_MyProducts: [type, status, start, limit]: type 1 mine (captain or buyer; status 1 all,
	// 2 in review, 3 open, 4 bought, 5 full, 6 closed), type 2 the other boards I am on (status 7)
	static void myProducts(Conn _conn, PDU _pdu) {
		long me = _conn.accountId();
		int type = Pdus.i(_pdu, 0);
		int status = Pdus.i(_pdu, 1);
		List<Product> found = new ArrayList<Product>();
		for (Product p : DealStore.mains()) {
			Member m = p.member(me);
			Deal d = p.deal();
			if (m == null || d == null) {
				continue;
			}
			boolean mine = p.captainId == me || m.bought;
			boolean take;
			if (type == 2) {
				take = !mine && m.active;
			} else {
				int s = d.status;
				take = mine && (status == 1 || status == 2 && (s == DealStore.STATUS_REVIEW || s == DealStore.STATUS_REJECTED)
						|| status == 3 && s == DealStore.STATUS_OPEN || status == 4 && d.order(me) != null
						|| status == 5 && s == DealStore.STATUS_LOCKED || status == 6 && d.isClosed());
			}
			if (take) {
				found.add(0, p);
			}
		}
		List<Product> page = Trade.page(found, Pdus.i(_pdu, 2), Pdus.i(_pdu, 3));
		List<Object> blocks = new ArrayList<Object>(Arrays.asList(type, status, page.size()));
		for (Product p : page) {
			blocks.addAll(record(p, p.deal(), me));
		}
		_conn.send(Pdus.of(PDU.S2C_PRODUCT_MINE, blocks));
	}

	// C2S_ProductQuery: [1, product, deal, referrer] one product; [2, keyword, limit, offset];
	// [3, category (0 all), limit, offset, 1 open / 2 closed]; [4, product] its version in review
	static void query(Conn _conn, PDU _pdu) {
		long me = _conn.accountId();
		int type = Pdus.i(_pdu, 0);
		if (type == 1 || type == 4) {
			Product p = DealStore.product(Pdus.l(_pdu, 1));
			if (p == null) {
				_conn.send(notify(11, 1, Pdus.l(_pdu, 1)));
				return;
			}
			if (type == 4) {
				Product v = p.childProductId != 0 && DealStore.product(p.childProductId) != null
						? DealStore.product(p.childProductId) : p;
				_conn.send(Pdus.of(PDU.S2C_PRODUCT_SEARCH_IN_SUBMIT, record(v, v.deal(), me)));
				return;
			}
			Deal d = p.deal(Pdus.l(_pdu, 2));
			if (d == null) {
				d = p.deal();
			}
			Member m = member(p, me, Pdus.l(_pdu, 3));
			m.lastViewTime = System.currentTimeMillis();
			p.viewCount++;
			List<Object> blocks = record(p, d, me);
			blocks.add(0, 1);
			blocks.addAll(Arrays.asList(p.childProductId, p.grade(100), p.grade(10), p.grade(1), d == null ? 0 : d.delivered()));
			_conn.send(Pdus.of(PDU.S2C_PRODUCT_SEARCH_BY_ID, blocks));
			return;
		}
		List<Product> found = new ArrayList<Product>();
		int selection = type == 3 ? Pdus.i(_pdu, 4) : 0;
		String key = type == 2 ? Pdus.str(_pdu, 1).trim().toLowerCase() : "";
		for (Product p : DealStore.mains()) {
			if (!listed(p)) {
				continue;
			}
			if (type == 2) {
				if (p.title.toLowerCase().contains(key)) {
					found.add(0, p);
				}
			} else {
				Category c = DealStore.category(p.categoryId);
				boolean inCategory = Pdus.l(_pdu, 1) == 0 || c != null && c.under(Pdus.l(_pdu, 1));
				boolean state = selection == 2 ? p.deal().isClosed() : p.deal().isOpen();
				if (inCategory && state) {
					found.add(0, p);
				}
			}
		}
		List<Product> page = Trade.page(found, Pdus.i(_pdu, 3), Pdus.i(_pdu, 2));
		List<Object> blocks = new ArrayList<Object>(Arrays.asList(type == 2 ? 1 : 2, selection, page.size()));
		for (Product p : page) {
			blocks.addAll(record(p, p.deal(), me));
		}
		_conn.send(Pdus.of(PDU.S2C_PRODUCT_SEARCH, blocks));
	}

	// C2S_DealPastList: [product, offset, limit]: its closed rounds, latest first
	static void pastList(Conn _conn, PDU _pdu) {
		long me = _conn.accountId();
		Product p = DealStore.product(Pdus.l(_pdu, 0));
		List<Deal> found = new ArrayList<Deal>();
		if (p != null) {
			for (Deal d : p.deals) {
				if (d.isClosed()) {
					found.add(0, d);
				}
			}
		}
		List<Deal> page = Trade.page(found, Pdus.i(_pdu, 1), Pdus.i(_pdu, 2));
		List<Object> blocks = new ArrayList<Object>();
		blocks.add(page.size());
		for (Deal d : page) {
			blocks.addAll(productBlocks(p));
			blocks.addAll(dealBlocks(d));
			blocks.add(orderJson(d.order(me)));
		}
		_conn.send(Pdus.of(PDU.S2C_DEAL_PAST, blocks));
	}

	// C2S_MyOrders: [start, limit]: this account's orders, latest first
	static void myOrders(Conn _conn, PDU _pdu) {
		long me = _conn.accountId();
		List<Object[]> found = new ArrayList<Object[]>();
		for (Product p : DealStore.mains()) {
			for (Deal d : p.deals) {
				Order o = d.order(me);
				if (o != null) {
					found.add(new Object[] { p, d, o });
				}
			}
		}
		found.sort((_a, _b) -> Long.compare(((Order) _b[2]).timePurchase, ((Order) _a[2]).timePurchase));
		List<Object[]> page = Trade.page(found, Pdus.i(_pdu, 0), Pdus.i(_pdu, 1));
		List<Object> blocks = new ArrayList<Object>();
		blocks.add(page.size());
		for (Object[] e : page) {
			Product p = (Product) e[0];
			Deal d = (Deal) e[1];
			blocks.addAll(productBlocks(p));
			blocks.addAll(dealBlocks(d));
			blocks.add(orderJson((Order) e[2]));
			blocks.add(d.bonus);
			blocks.add(contentJson(p));
		}
		_conn.send(Pdus.of(PDU.S2C_PRODUCT_MY_ORDER, blocks));
	}

	// C2S_DealSync: [product]: its current round
	static void dealSync(Conn _conn, PDU _pdu) {
		Product p = DealStore.product(Pdus.l(_pdu, 0));
		Deal d = p == null ? null : p.deal();
		if (d == null) {
			_conn.send(Pdus.of(PDU.S2C_DEAL_SYNC, 0));
			return;
		}
		List<Object> blocks = dealBlocks(d);
		blocks.add(0, 1);
		_conn.send(Pdus.of(PDU.S2C_DEAL_SYNC, blocks));
	}

	// C2S_ProductCategoryQuery: the server's categories: id, level-1, level-2, level-3 ids, name, fee ratio
	static void categories(Conn _conn, PDU _pdu) {
		List<Object> blocks = new ArrayList<Object>();
		blocks.add(1);
		for (Category c : DealStore.CATEGORIES) {
			blocks.addAll(Arrays.asList(c.id, c.level1, c.level2, c.level3, c.name, c.feeRatio));
		}
		_conn.send(Pdus.of(PDU.S2C_CATEGORY, blocks));
	}

	// ---- members

	// C2S_ProductMemberModify: [2 mute the board / 3 thumbs (1 up, 2 down, 0 none), product, value]
	static void memberModify(Conn _conn, PDU _pdu) {
		int type = Pdus.i(_pdu, 0);
		Product p = DealStore.product(Pdus.l(_pdu, 1));
		if (p == null || type != 2 && type != 3) {
			_conn.send(notify(6, 0));
			return;
		}
		Member m = member(p, _conn.accountId(), 0);
		if (type == 2) {
			m.silent = "1".equals(Pdus.str(_pdu, 2));
		} else {
			m.opinion = Pdus.i(_pdu, 2);
		}
		_conn.send(notify(6, 1, type, p.id));
	}

	// C2S_ProductMemberQuery: [1, product, offset, limit] the board's members; [2, product, 0, 0, keyword]
	static void memberQuery(Conn _conn, PDU _pdu) {
		long me = _conn.accountId();
		int type = Pdus.i(_pdu, 0);
		Product p = DealStore.product(Pdus.l(_pdu, 1));
		List<Member> found = new ArrayList<Member>();
		if (p != null) {
			for (Member m : p.members.values()) {
				if (m.active) {
					found.add(m);
				}
			}
		}
		found = Trade.pick(found, _pdu, type);
		List<Object> blocks = new ArrayList<Object>(Arrays.asList(type == 2 ? 2 : 1, Pdus.l(_pdu, 1), found.size()));
		for (Member m : found) {
			Account a = Trade.account(m.accountId);
			Order o = p.deal() == null ? null : p.deal().order(m.accountId);
			blocks.addAll(Arrays.asList(a.id, SocialStore.INSTANCE.remark(me, a.id), a.name, a.signature, a.sex,
					a.avatarVersion, m.joinTime, m.opinion, SocialStore.INSTANCE.relation(me, a.id),
					o == null ? 0 : o.quantity, SocialStore.INSTANCE.relation(a.id, me)));
		}
		_conn.send(Pdus.of(PDU.S2C_PRODUCT_MEMBER_LIST, blocks));
	}

	// C2S_DealParticipatedMember: [product, deal]: who ordered in the round
	static void participated(Conn _conn, PDU _pdu) {
		long me = _conn.accountId();
		Product p = DealStore.product(Pdus.l(_pdu, 0));
		Deal d = p == null ? null : p.deal(Pdus.l(_pdu, 1));
		List<Object> blocks = new ArrayList<Object>();
		blocks.add(d == null ? 0 : d.orders.size());
		if (d != null) {
			for (Order o : d.orders) {
				Account a = Trade.account(o.accountId);
				blocks.addAll(Arrays.asList(a.id, Long.toString(a.id), a.name, a.signature, a.sex, a.avatarVersion,
						o.quantity, SocialStore.INSTANCE.relation(me, a.id), SocialStore.INSTANCE.relation(a.id, me)));
			}
		}
		_conn.send(Pdus.of(PDU.S2C_PRODUCT_PARTICIPATED, blocks));
	}

	// C2S_ProductMyReferrals: [product, offset, limit]: who referred me and whom I referred
	static void referrals(Conn _conn, PDU _pdu) {
		Product p = DealStore.product(Pdus.l(_pdu, 0));
		Trade.referrals(_conn, _pdu, PDU.S2C_PRODUCT_MY_REFERRALS, p == null ? new HashMap<Long, Member>() : p.members,
				_m -> quantity(p, _m.accountId), _m -> _m.bought);
	}

	private static int quantity(Product _p, long _accountId) {
		Order o = _p.deal() == null ? null : _p.deal().order(_accountId);
		return o == null ? 0 : o.quantity;
	}

	// ---- orders

	/**
	 * Checks an order from [quantity before, quantity after]: a failure notify, or null when it
	 * can be taken: 11 no product, 43 the round is not open, 38 sold out, 42 the round ended, 41
	 * the quantity before is not the order's, 39 not enough left.
	 */
	private static PDU check(Product _p, Deal _d, long _accountId, int _before, int _after) {
		if (_d.status == DealStore.STATUS_LOCKED && _after > _before) {
			return notify(38, 1, _d.id, _d.paidQuantity());
		}
		if (!_d.isOpen()) {
			return notify(43, 1, _d.id, _d.status);
		}
		if (_d.endTime > 0 && System.currentTimeMillis() > _d.endTime) {
			return notify(42, 1, _d.id, _d.status);
		}
		Order o = _d.order(_accountId);
		if (_before != (o == null ? 0 : o.quantity)) {
			return notify(41, 1, o == null ? 0 : o.id, o == null ? 0 : o.quantity);
		}
		int paid = _d.paidQuantity();
		if (_d.quantity > 0 && paid + _after - _before > _d.quantity) {
			return paid >= _d.quantity ? notify(38, 1, _d.id, paid) : notify(39, 1, _d.id, paid);
		}
		return null;
	}

	/** Takes the order and answers S2C_DealPurchaseSuccess: the order (14), the round (10), the address (8). */
	private static PDU take(Product _p, Deal _d, Member _m, int _before, int _after, long _addressId, String _msg,
			String _receipt, int _paid) {
		Order o = _d.order(_m.accountId);
		if (o == null) {
			o = new Order();
			o.id = Store.INSTANCE.nextId("dealMember");
			o.dealId = _d.id;
			o.accountId = _m.accountId;
			_d.orders.add(o);
		}
		Account a = Trade.account(_m.accountId);
		for (Account.Address ad : a.addresses) {
			if (ad.id == _addressId) {
				o.addressId = ad.id;
				o.state = ad.state;
				o.city = ad.city;
				o.district = ad.district;
				o.address = ad.address;
				o.zip = ad.zip;
				o.name = ad.name;
				o.phone = ad.phone;
			}
		}
		o.quantity = _after;
		o.msgToSeller = Trade.nz(_msg);
		o.receipt = Trade.nz(_receipt);
		o.timePurchase = System.currentTimeMillis();
		o.paid += _paid;
		_m.bought = true;
		_m.active = true;
		if (_d.quantity > 0 && _d.paidQuantity() >= _d.quantity) {
			_d.status = DealStore.STATUS_LOCKED;
		}
		Trade.bonus(_m, _after - _before, 2, _p.id, _p.title, _d.bonus, _d.endTime);
		List<Object> blocks = new ArrayList<Object>(Arrays.asList(1, o.id, o.dealId, o.accountId, o.addressId, o.quantity,
				o.msgToSeller, o.shipStatus, o.trackingNum, o.shipCompany, o.grade, o.gradeComments,
				o.gradePointsEarned, o.timePurchase, o.receipt));
		blocks.addAll(dealBlocks(_d));
		blocks.addAll(Arrays.asList(o.country, o.state, o.city, o.district, o.address, o.zip, o.name, o.phone));
		return Pdus.of(PDU.S2C_DEAL_PURCHASE_SUCCESS, blocks);
	}

	/** The product with its round, or null after telling the client it is gone (notify 11). */
	private static Product found(Conn _conn, long _id) {
		Product p = DealStore.product(_id);
		if (p == null || p.deal() == null) {
			_conn.send(notify(11, 1, _id));
			return null;
		}
		return p;
	}

	// C2S_PurchaseProduct: [product, referrer, address, before, after, message, time, receipt, amount]:
	// the balance pays for the pieces added (40 with the balance when it is short)
	static void purchase(Conn _conn, PDU _pdu) {
		Account a = _conn.account();
		Product p = found(_conn, Pdus.l(_pdu, 0));
		if (p == null) {
			return;
		}
		Deal d = p.deal();
		Member m = member(p, a.id, Pdus.l(_pdu, 1));
		int before = Pdus.i(_pdu, 3);
		int after = Pdus.i(_pdu, 4);
		PDU failed = check(p, d, a.id, before, after);
		if (failed != null) {
			_conn.send(failed);
			return;
		}
		int paid = Trade.cost(d.price, d.bonus, m.level, Math.max(0, after - before));
		if (!Trade.charge(a, paid, p.title)) {
			_conn.send(notify(40, 1, a.cash));
			return;
		}
		_conn.send(take(p, d, m, before, after, Pdus.l(_pdu, 2), Pdus.str(_pdu, 5), Pdus.str(_pdu, 7), paid));
	}

	/**
	 * C2S_ProductGetPayKey (web pay, 60), C2S_ProductWXPrePayId (50), C2S_ProducAliPayOrderInfo
	 * (70): an order for the pay provider; the pieces are taken when it reports the order paid.
	 */
	static void providerOrder(Conn _conn, int _txnType, long _productId, long _referrer, int _before, int _after,
			long _addressId, String _msg) {
		long me = _conn.accountId();
		Product p = found(_conn, _productId);
		if (p == null) {
			return;
		}
		Deal d = p.deal();
		Member m = member(p, me, _referrer);
		PDU failed = check(p, d, me, _before, _after);
		if (failed != null) {
			_conn.send(failed);
			return;
		}
		final int amount = Trade.cost(d.price, d.bonus, m.level, Math.max(0, _after - _before));
		Store.PayOrder o = Trade.order(me, amount, "product", () -> {
			Trade.providerPaid(me, _txnType, amount, p.title);
			Order now = d.order(me);
			int held = now == null ? 0 : now.quantity;
			Hub.send(me, take(p, d, m, held, held + _after - _before, _addressId, _msg, "", amount));
		});
		Trade.payAnswer(_conn, o, _txnType, p.title, PDU.S2C_PRODUCT_WX_PREPAY_ID, PDU.S2C_PRODUCT_ALIPAY_ORDER_INFO,
				PDU.S2C_PRODUCT_PAY_KEY);
	}

	// C2S_DealCancelOrder: [product, order, quantity to cancel]: while the round is open; the
	// balance gets back what it paid for them
	static void cancelOrder(Conn _conn, PDU _pdu) {
		long me = _conn.accountId();
		Product p = DealStore.product(Pdus.l(_pdu, 0));
		long orderId = Pdus.l(_pdu, 1);
		Deal d = null;
		Order o = null;
		if (p != null) {
			for (Deal each : p.deals) {
				for (Order eo : each.orders) {
					if (eo.id == orderId && eo.accountId == me) {
						d = each;
						o = eo;
					}
				}
			}
		}
		int cancel = Math.min(Pdus.i(_pdu, 2), o == null ? 0 : o.quantity);
		if (o == null || !d.isOpen() || cancel <= 0) {
			_conn.send(notify(17, 0));
			return;
		}
		int back = o.paid * cancel / o.quantity;
		Trade.refund(me, back, p.title);
		o.paid -= back;
		o.quantity -= cancel;
		if (o.quantity == 0) {
			d.orders.remove(o);
		}
		if (d.status == DealStore.STATUS_LOCKED && d.paidQuantity() < d.quantity) {
			d.status = DealStore.STATUS_OPEN;
		}
		_conn.send(notify(17, 1, me, cancel, p.id, o.id, o.quantity, d.id, d.paidQuantity()));
	}

	/**
	 * The captain ships the orders of a round closed as succeeded, with the carrier and tracking
	 * number, outside the app (only a test asks: stub/ship); each buyer gets notice 11.
	 */
	static boolean ship(long _id, String _company, String _tracking) {
		Product p = DealStore.product(_id);
		Deal d = p == null ? null : p.deal();
		if (d == null || d.status != DealStore.STATUS_CLOSED_SHIPPING) {
			return false;
		}
		String first = firstText(p);
		for (Order o : d.orders) {
			if (o.shipStatus == DealStore.SHIP_SHIPPING) {
				o.shipStatus = DealStore.SHIP_SHIPPED;
				o.shipCompany = _company;
				o.trackingNum = _tracking;
				SocialHandlers.systemMsg(o.accountId, NOTICE_SHIPPED, p.id, p.title, p.titleImageVersion, first, d.bonus,
						_tracking);
			}
		}
		return true;
	}

	// C2S_DealApplyRefund: [product, deal, reason]: the order waits for the captain's refund
	static void applyRefund(Conn _conn, PDU _pdu) {
		Account a = _conn.account();
		Product p = DealStore.product(Pdus.l(_pdu, 0));
		Deal d = p == null ? null : p.deal(Pdus.l(_pdu, 1));
		Order o = d == null ? null : d.order(a.id);
		if (o == null) {
			_conn.send(notify(16, 0, Pdus.l(_pdu, 0)));
			return;
		}
		o.shipStatus = DealStore.SHIP_REJECTED;
		SocialHandlers.systemMsg(p.captainId, NOTICE_REFUND, a.name, p.title, Pdus.str(_pdu, 2));
		_conn.send(notify(16, 1, p.id, o.id));
	}

	// C2S_DealMemberModify: [1 rate, product, deal, grade, comments] [2 received / 3 refused, product, deal]
	// (once every order is received the round is finished and its deposit freed, as the captain's deal screen shows)
	static void orderModify(Conn _conn, PDU _pdu) {
		long me = _conn.accountId();
		int type = Pdus.i(_pdu, 0);
		Product p = DealStore.product(Pdus.l(_pdu, 1));
		Deal d = p == null ? null : p.deal(Pdus.l(_pdu, 2));
		Order o = d == null ? null : d.order(me);
		if (o == null || type < 1 || type > 3) {
			_conn.send(notify(15, 0));
			return;
		}
		if (type == 1) {
			o.grade = Pdus.i(_pdu, 3);
			o.gradeComments = Pdus.str(_pdu, 4);
			_conn.send(notify(15, 1, type, p.id, o.id, o.grade, o.gradeComments));
			return;
		}
		if (type == 2) {
			o.shipStatus = DealStore.SHIP_ACCEPTED;
			if (!o.settled) {
				o.settled = true;
				Trade.earn(p.captainId, o.paid, p.title);
			}
			boolean all = true;
			for (Order each : d.orders) {
				all &= each.shipStatus == DealStore.SHIP_ACCEPTED;
			}
			if (all && d.status == DealStore.STATUS_CLOSED_SHIPPING) {
				d.status = DealStore.STATUS_CLOSED_FINISHED;
				freeDeposit(p, d);
			}
		} else {
			o.shipStatus = DealStore.SHIP_REJECTED;
		}
		_conn.send(notify(15, 1, type, p.id, o.id));
	}

	// ---- board

	/** S2C_ProductCommentMsg: type (0 sync, 1 new, 2 history), opinion filter, count, the product, 19 blocks a comment. */
	private static PDU commentMsg(Product _p, int _type, int _evaluate, List<Comment> _comments, long _viewer) {
		Deal d = _p.deal();
		List<Object> blocks = new ArrayList<Object>(Arrays.asList(_type, _evaluate, _comments.size(), _p.id, _p.captainId,
				_p.title, d.id, d.status));
		for (Comment c : _comments) {
			Account a = Trade.account(c.accountId);
			Member m = _p.member(c.accountId);
			Order o = d.order(c.accountId);
			blocks.addAll(Arrays.asList(a.name, a.avatarVersion, m == null ? 0 : m.id, m == null ? 0 : m.opinion,
					m != null && m.silent ? 1 : 0, d.id, o == null ? 0 : o.id, o == null ? 0 : o.quantity, c.id, _p.id,
					c.accountId, c.time, c.topic, c.text, c.imageId, c.reply, _p.title,
					SocialStore.INSTANCE.relation(_viewer, c.accountId), SocialStore.INSTANCE.relation(c.accountId, _viewer)));
		}
		return Pdus.of(PDU.S2C_PRODUCT_COMMENT_MSG, blocks);
	}

	private static Comment comment(Product _p, long _id) {
		for (Comment c : _p.comments) {
			if (c.id == _id && !c.deleted) {
				return c;
			}
		}
		return null;
	}

	/** On the board for a viewer: not deleted, approved or answered (or the viewer wrote it). */
	private static boolean shown(Comment _c, long _viewer) {
		return !_c.deleted && (_c.check == 1 || _c.check == 3 || _c.accountId == _viewer);
	}

	private static int waiting(Product _p) {
		int n = 0;
		for (Comment c : _p.comments) {
			if (!c.deleted && c.check == 0) {
				n++;
			}
		}
		return n;
	}

	private static PDU waitingSize(Product _p) {
		Deal d = _p.deal();
		return Pdus.of(PDU.S2C_PRODUCT_COMMENT_WAIT2CHECK_SIZE, _p.id, _p.captainId, _p.title, d.id, d.status, waiting(_p),
				System.currentTimeMillis());
	}

	// C2S_ProductCommentAddTopic: model.ProductCommentModel.getAsPDUDataBlock: local id, product,
	// account, time, topic, text, picture. The captain's own comments need no check; the others wait
	// for it before the board shows them.
	static void commentAdd(Conn _conn, PDU _pdu) {
		long me = _conn.accountId();
		long localId = Pdus.l(_pdu, 0);
		Product p = DealStore.product(Pdus.l(_pdu, 1));
		if (p == null || p.deal() == null) {
			_conn.send(notify(21, 0, localId));
			return;
		}
		Member m = member(p, me, 0);
		m.active = true;
		Comment c = new Comment();
		c.id = Store.INSTANCE.nextId("productComment");
		c.accountId = me;
		c.time = System.currentTimeMillis();
		c.topic = Pdus.i(_pdu, 4);
		c.text = Pdus.str(_pdu, 5);
		byte[] image = Pdus.bytes(_pdu, 6);
		if (image.length > 0) {
			c.imageId = Store.INSTANCE.putImage(IMAGE_COMMENT, image);
		}
		c.check = me == p.captainId ? 1 : 0;
		p.comments.add(c);
		_conn.send(notify(21, 1, localId, c.id));
		List<Comment> one = new ArrayList<Comment>(Arrays.asList(c));
		for (Member other : p.members.values()) {
			if (other.active && other.accountId != me && c.check != 0) {
				Hub.send(other.accountId, commentMsg(p, 1, -1, one, other.accountId));
			}
		}
		if (c.check == 0) {
			Hub.send(p.captainId, waitingSize(p));
		}
	}

	// C2S_ProductCommentSync: [1 history before the time / 2 newer than the time, product, opinion (-1 all), time]
	static void commentSync(Conn _conn, PDU _pdu) {
		long me = _conn.accountId();
		int type = Pdus.i(_pdu, 0);
		Product p = found(_conn, Pdus.l(_pdu, 1));
		if (p == null) {
			return;
		}
		int evaluate = Pdus.i(_pdu, 2);
		List<Comment> found = Trade.sync(p.comments, type, Pdus.l(_pdu, 3), _c -> {
			Member m = p.member(_c.accountId);
			return shown(_c, me) && (evaluate <= 0 || m != null && m.opinion == evaluate);
		});
		_conn.send(commentMsg(p, type == 1 ? 2 : 0, evaluate, found, me));
	}

	// C2S_ProductCommentAction: [type, product, comment, text]: 1 approve, 2 reject, 3 answer, 8 delete
	// (the captain; the author may delete too); [type, product]: 4 the comments to check, 5 counts,
	// 6 how many to check, 7 the members' thumbs
	static void commentAction(Conn _conn, PDU _pdu) {
		long me = _conn.accountId();
		int type = Pdus.i(_pdu, 0);
		Product p = found(_conn, Pdus.l(_pdu, 1));
		if (p == null) {
			return;
		}
		boolean captain = p.captainId == me;
		switch (type) {
		case 1:
		case 2:
		case 3: {
			int answer = type == 1 ? 23 : type == 2 ? 22 : 24;
			Comment c = comment(p, Pdus.l(_pdu, 2));
			if (c == null || !captain) {
				_conn.send(notify(answer, 0, Pdus.l(_pdu, 2)));
				return;
			}
			c.check = type;
			if (type == 3) {
				c.reply = Pdus.str(_pdu, 3);
			}
			_conn.send(notify(answer, 1, c.id));
			if (c.accountId != me) {
				Hub.send(c.accountId, commentMsg(p, 0, -1, new ArrayList<Comment>(Arrays.asList(c)), c.accountId));
			}
			break;
		}
		case 8: {
			Comment c = comment(p, Pdus.l(_pdu, 2));
			if (c == null || !captain && c.accountId != me) {
				// no answer: ProductCtrl drops the comment on any notify 26
				return;
			}
			c.deleted = true;
			PDU gone = notify(26, 1, c.id);
			_conn.send(gone);
			Trade.toBoard(p.members.values(), me, gone);
			break;
		}
		case 4: {
			List<Object> blocks = new ArrayList<Object>();
			int n = 0;
			for (Comment c : p.comments) {
				if (captain && !c.deleted && c.check == 0) {
					Account a = Trade.account(c.accountId);
					blocks.addAll(Arrays.asList(a.name, a.avatarVersion, c.id, p.id, c.accountId, c.time, c.topic, c.text,
							c.imageId));
					n++;
				}
			}
			blocks.add(0, n);
			_conn.send(Pdus.of(PDU.S2C_PRODUCT_COMMENT_MSG_WAIT2CHECK, blocks));
			break;
		}
		case 5: {
			int all = 0;
			int good = 0;
			int bad = 0;
			for (Comment c : p.comments) {
				if (shown(c, me)) {
					Member m = p.member(c.accountId);
					all++;
					good += m != null && m.opinion == 1 ? 1 : 0;
					bad += m != null && m.opinion == 2 ? 1 : 0;
				}
			}
			_conn.send(Pdus.of(PDU.S2C_PRODUCT_COMMENT_MSG_SIZE, p.id, all, good, bad));
			break;
		}
		case 6:
			_conn.send(waitingSize(p));
			break;
		case 7: {
			List<Object> blocks = new ArrayList<Object>();
			int n = 0;
			for (Member m : p.members.values()) {
				if (m.active) {
					Order o = p.deal().order(m.accountId);
					blocks.addAll(Arrays.asList(m.id, m.opinion, m.silent ? 1 : 0, o == null ? 0 : o.id,
							o == null ? 0 : o.quantity));
					n++;
				}
			}
			blocks.add(0, n);
			_conn.send(Pdus.of(PDU.S2C_PRODUCT_COMMENT_OPINION_SYNC, blocks));
			break;
		}
		default:
			System.out.println("[deal] comment action " + type + " not answered");
			break;
		}
	}
}
