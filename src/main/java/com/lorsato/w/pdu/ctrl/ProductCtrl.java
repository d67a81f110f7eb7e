/*
 * Turns decoded server messages about products, deals, members, comments, groups and payments into
 * local database writes and app-wide broadcasts. Most s2c_ handlers take one message object and
 * first upsert its models through the static DAO classes: they look a row up by id, insert it when
 * none is found and overwrite it otherwise. They then send an Intent whose action string and extra
 * keys the screens listen for. Shared private helpers keep the storage rules in one place, and the
 * current user's account id, read from the application root, scopes member rows and deletions. The
 * class has no fields, so all state lives in the DAOs and the broadcasts.
 */
package com.lorsato.w.pdu.ctrl;

import android.content.Intent;
import android.os.AsyncTask;

import com.lorsato.w.R;
import com.lorsato.w.LorsatoApp;
import com.lorsato.w.activity.product.ProductCommentActivity;
import com.lorsato.w.dao.AccountDao;
import com.lorsato.w.dao.DealDao;
import com.lorsato.w.dao.DealMemberDao;
import com.lorsato.w.dao.HomeDao;
import com.lorsato.w.dao.HomeProductDao;
import com.lorsato.w.dao.ProductCommentAllDao;
import com.lorsato.w.dao.ProductContentDao;
import com.lorsato.w.dao.ProductDao;
import com.lorsato.w.dao.ProductGroupDao;
import com.lorsato.w.dao.ProductMemberDao;
import com.lorsato.w.dao.SettingsDao;
import com.lorsato.w.global.MainGlobal;
import com.lorsato.w.global.ProductGlobal;
import com.lorsato.w.model.AccountModel;
import com.lorsato.w.model.DealMemberModel;
import com.lorsato.w.model.DealModel;
import com.lorsato.w.model.HomeProductModel;
import com.lorsato.w.model.ProductCommentModel;
import com.lorsato.w.model.ProductContentModel;
import com.lorsato.w.model.ProductGroupModel;
import com.lorsato.w.model.ProductMemberModel;
import com.lorsato.w.model.ProductModel;
import com.lorsato.w.pdu.c2s.C2S_DealMemberModify;
import com.lorsato.w.pdu.s2c.S2C_CaptainHistory;
import com.lorsato.w.pdu.s2c.S2C_DealInfoSync;
import com.lorsato.w.pdu.s2c.S2C_DealParticipatedMember;
import com.lorsato.w.pdu.s2c.S2C_DealPastList;
import com.lorsato.w.pdu.s2c.S2C_DealPurchaseSuccess;
import com.lorsato.w.pdu.s2c.S2C_DealRecommendRanking;
import com.lorsato.w.pdu.s2c.S2C_HomeProductData;
import com.lorsato.w.pdu.s2c.S2C_MyOrder;
import com.lorsato.w.pdu.s2c.S2C_ProductAliPayOrderInfo;
import com.lorsato.w.pdu.s2c.S2C_ProductCategory;
import com.lorsato.w.pdu.s2c.S2C_ProductCommentMsg;
import com.lorsato.w.pdu.s2c.S2C_ProductCommentMsgSize;
import com.lorsato.w.pdu.s2c.S2C_ProductCommentMsgWait2Check;
import com.lorsato.w.pdu.s2c.S2C_ProductCommentOpinionSync;
import com.lorsato.w.pdu.s2c.S2C_ProductCommentSystemMsg;
import com.lorsato.w.pdu.s2c.S2C_ProductCommentWait2CheckSize;
import com.lorsato.w.pdu.s2c.S2C_ProductMemberSearch;
import com.lorsato.w.pdu.s2c.S2C_ProductMyReferrals;
import com.lorsato.w.pdu.s2c.S2C_ProductNotify;
import com.lorsato.w.pdu.s2c.S2C_ProductPayKey;
import com.lorsato.w.pdu.s2c.S2C_ProductRelatedGroupList;
import com.lorsato.w.pdu.s2c.S2C_ProductSearch;
import com.lorsato.w.pdu.s2c.S2C_ProductSearchById;
import com.lorsato.w.pdu.s2c.S2C_ProductSearchInSubmit;
import com.lorsato.w.pdu.s2c.S2C_ProductSearchMine;
import com.lorsato.w.pdu.s2c.S2C_ProductWXOrderQuery;
import com.lorsato.w.pdu.s2c.S2C_ProductWXPrePayId;
import com.lorsato.w.services.chat.ChatParsingURLThreadPool;
import com.lorsato.w.services.chat.CheckSoundStutasUtil;
import com.lorsato.w.services.product.ProductService;
import com.lorsato.w.utils.AESCipher;
import com.lorsato.w.utils.SoundPoolUtil;
import com.lorsato.w.utils.VibratorUtil;

import java.util.ArrayList;

public class ProductCtrl {
	/**
	 * Caches each of the user's own products through saveProductData, then broadcasts
	 * mydeal_query_success with the same five lists. The loop runs over productList's size and
	 * reads the same index from the four other lists, so the message needs lists of equal length.
	 * A shorter list throws IndexOutOfBoundsException before the broadcast, and rows already
	 * written for earlier indexes stay stored.
	 */
	public void s2c_MyProductList(S2C_ProductSearchMine _pdu) {
		for (int i = 0; i < _pdu.productList.size(); i++) {
			saveProductData(_pdu.productList.get(i), _pdu.dealList.get(i),
					_pdu.productMemberList.get(i), _pdu.dealMemberList.get(i),
					_pdu.productContentList.get(i));
		}

		Intent intent = new Intent("mydeal_query_success");
		// The extras hold the same lists that were just stored; note that the product contents go
		// out under the key deal_content_list.
		intent.putExtra("product_list", _pdu.productList);
		intent.putExtra("deal_list", _pdu.dealList);
		intent.putExtra("product_member_list",
				_pdu.productMemberList);
		intent.putExtra("deal_content_list",
				_pdu.productContentList);
		intent.putExtra("deal_member_list",
				_pdu.dealMemberList);

		// Sent through the application context, so any registered receiver gets it, whether or not
		// a particular screen is showing.
		LorsatoApp.getInstance().getApplicationContext().sendBroadcast(intent);
	}

	/**
	 * Stores each search hit the same way as s2c_MyProductList, then picks the broadcast action
	 * from how the search was made. A key search gives deal_search_success, and a category search
	 * branches on productStatus into the home-open or home-closed action. Only these three
	 * combinations create an Intent.
	 */
	public void s2c_ProductSearch(S2C_ProductSearch _pdu) {
		Intent intent = null;
		for (int i = 0; i < _pdu.productList.size(); i++) {
			saveProductData(_pdu.productList.get(i), _pdu.dealList.get(i),
					_pdu.productMemberList.get(i), _pdu.dealMemberList.get(i),
					_pdu.productContentList.get(i));
		}

		switch (_pdu.type) {
		case S2C_ProductSearch.TYPE_BY_KEY:
			intent = new Intent("deal_search_success");
			break;
		case S2C_ProductSearch.TYPE_BY_CATEGORY_ID:

			// The inner switch only applies to category searches, where the status of the listed
			// products selects which home list receives the result.
			switch (_pdu.productStatus) {
			case ProductGlobal.PRODUCT_HOME_TYPE_OPEN:
				intent = new Intent("deal_query_home_open_success");
				break;
			case ProductGlobal.PRODUCT_HOME_TYPE_CLOSED:
				intent = new Intent("deal_query_home_close_success");
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}

		// The extra keys match s2c_MyProductList, so one receiver can read the result of any of
		// the three actions.
		intent.putExtra("product_list", _pdu.productList);
		intent.putExtra("deal_list", _pdu.dealList);
		intent.putExtra("product_member_list",
				_pdu.productMemberList);
		intent.putExtra("deal_content_list",
				_pdu.productContentList);
		intent.putExtra("deal_member_list",
				_pdu.dealMemberList);
		LorsatoApp.getInstance().getApplicationContext().sendBroadcast(intent);

	}

	/**
	 * Stores one product with its deal, member rows and contents, then broadcasts
	 * product_detail_success carrying only the product id. The full record is what saveProductData
	 * has just written.
	 */
	public void s2c_ProductSearchById(S2C_ProductSearchById _pdu) {
		saveProductData(_pdu.productModel, _pdu.dealModel,
				_pdu.productMemberModel, _pdu.dealMemberModel,
				_pdu.productContents);
		Intent intent = new Intent("product_detail_success");
		intent.putExtra("product_id",
				_pdu.productModel.getProductId());
		// Runs after the store and before the broadcast, handing the same product id to the chat
		// URL-parsing pool.
		ChatParsingURLThreadPool.getInstance().deleteProduct(
				_pdu.productModel.getProductId());
		LorsatoApp.getInstance().getApplicationContext().sendBroadcast(intent);
	}

	/**
	 * Uses the same storage as s2c_ProductSearchById, but the broadcast carries the product, deal
	 * and content models themselves. The member models are stored but are not sent.
	 */
	public void s2c_ProductSearchInSubmit(S2C_ProductSearchInSubmit _pdu) {
		// 本地直接缓存
		saveProductData(_pdu.productModel, _pdu.dealModel,
				_pdu.productMemberModel, _pdu.dealMemberModel,
				_pdu.productContents);

		Intent intent = new Intent("product_submit_search_success");
		intent.putExtra("product_model", _pdu.productModel);
		intent.putExtra("deal_model", _pdu.dealModel);
		intent.putExtra("deal_content_list",
				_pdu.productContents);
		LorsatoApp.getInstance().getApplicationContext().sendBroadcast(intent);
	}

	/**
	 * Upserts one product with its deal, the user's product member row, the deal member row and
	 * the whole content list. A null productModel or dealModel throws NullPointerException on the
	 * first getter. A null productMemberModel only skips that table. A null dealMemberModel
	 * deletes the stored deal member row for this deal and the current account. Contents are
	 * replaced as a set, so an empty list clears them.
	 */
	private void saveProductData(ProductModel productModel,
			DealModel dealModel, ProductMemberModel productMemberModel,
			DealMemberModel dealMemberModel,
			ArrayList<ProductContentModel> productContents) {
		// 插入或更新产品信息
		if (ProductDao.queryProductById(productModel.getProductId()) == null) {
			// This is the upsert pattern used throughout the class: query by the server id, insert
			// when nothing is found, otherwise overwrite the stored row with the incoming model.
			ProductDao.insertProduct(productModel);
		} else {
			ProductDao.updateProductByProductId(productModel);
		}

		// 插入或更新Deal信息
		if (DealDao.queryDealByDealId(dealModel.getDealId()) == null) {
			DealDao.insertDeal(dealModel);
		} else {
			DealDao.updateDealByDealId(dealModel);
		}

		// 插入或更新ProductMember信息
		if (productMemberModel != null) {
			// Product member rows are matched on the pair of product id and account id, not on a
			// member id.
			if (ProductMemberDao.queryProductMemberByProductIdAndAccountId(
					productMemberModel.getProductId(),
					productMemberModel.getAccountId()) == null) {
				ProductMemberDao.insertProductMember(productMemberModel);
			} else {
				ProductMemberDao
						.updateProductMemberByProductIdAndAccountId(productMemberModel);
			}
		}

		// 插入或更新DealMember信息
		if (dealMemberModel != null) {
			// Deal member rows are matched on their own deal member id.
			if (DealMemberDao.queryDealMemberByMemberId(dealMemberModel
					.getDealMemberId()) == null) {
				DealMemberDao.insertDealMember(dealMemberModel);
			} else {
				DealMemberDao.updateDealMember(dealMemberModel);
			}
		} else {
			// With no deal member in the message, the row for this deal and the current account is
			// removed, so an earlier participation does not stay in the local database.
			long accountId = LorsatoApp.getInstance().getRoot().getMe().accountId;

			// 删除dealMember数据
			DealMemberDao.deleteDealMemberByDealIdAndAccountId(
					dealModel.getDealId(), accountId);
		}

		// 防止重复插入ProductContent信息
		ProductContentDao.deleteProductContentByProductId(productModel
				.getProductId());

		// 插入产品内容
		for (ProductContentModel productContentModel : productContents) {
			// Example: if 3 contents were stored and the server now sends 2, the delete above
			// leaves the product with exactly those 2 rows.
			ProductContentDao.insertProductContent(productContentModel);
		}
	}

	/** 响应产品成员搜索结果 */
	public void s2c_ProudctMemberSearch(S2C_ProductMemberSearch _pdu) {
		Intent intent;
		// TYPE_ALL broadcasts deal_member_list_success, and every other type value broadcasts
		// deal_member_search_success. Nothing is stored: the member, account and quantity lists
		// only pass through to receivers.
		if (_pdu.type == S2C_ProductMemberSearch.TYPE_ALL) {
			intent = new Intent("deal_member_list_success");
		} else {
			intent = new Intent("deal_member_search_success");
		}
		intent.putExtra("product_member_list",
				_pdu.productMemberList);
		intent.putExtra("contact_list", _pdu.accountList);
		intent.putExtra("deal_quantity_list",
				_pdu.quantityList);

		LorsatoApp.getInstance().getApplicationContext().sendBroadcast(intent);
	}

	/** 查询用户已结束的产品 */
	public void s2c_DealPastList(S2C_DealPastList _pdu) {
		// Stores the ended products, deals and deal members through saveData before broadcasting,
		// so the lists in the Intent match the stored rows. Unlike saveProductData, saveData walks
		// each list on its own and skips null entries, so the lists need not be the same length.
		Intent intent = new Intent("deal_past_query_success");
		saveData(_pdu.productModels, _pdu.dealModels, _pdu.dealMemberModels);
		intent.putExtra("product_list", _pdu.productModels);
		intent.putExtra("deal_list", _pdu.dealModels);
		intent.putExtra("deal_member_list",
				_pdu.dealMemberModels);
		LorsatoApp.getInstance().getApplicationContext().sendBroadcast(intent);
	}

	/** 查询用户订单 */
	public void s2c_MyOrder(S2C_MyOrder _pdu) {
		// Does the same storage as s2c_DealPastList and also stores the product contents. The
		// contents are not put into the broadcast.
		Intent intent = new Intent("my_order_query_success");
		saveData(_pdu.productModels, _pdu.dealModels, _pdu.dealMemberModels);
		saveProductContentData(_pdu.productContents);
		intent.putExtra("product_list", _pdu.productModels);
		intent.putExtra("deal_list", _pdu.dealModels);
		intent.putExtra("deal_member_list",
				_pdu.dealMemberModels);
		LorsatoApp.getInstance().getApplicationContext().sendBroadcast(intent);
	}

	/**
	 * Takes one content list per product. Each content is deleted by its content id and then
	 * inserted again, which acts as a per-content upsert. Unlike saveProductData, stored contents
	 * that the message leaves out are kept. A null inner list is skipped, but a null outer list
	 * throws NullPointerException.
	 */
	private void saveProductContentData(
			ArrayList<ArrayList<ProductContentModel>> _productContents) {
		for (ArrayList<ProductContentModel> productContentModels : _productContents) {
			if (productContentModels != null) {
				for (ProductContentModel productContentModel : productContentModels) {
					ProductContentDao
							.deleteProductContentByContentId(productContentModel
									.getProductContentId());
					ProductContentDao
							.insertProductContent(productContentModel);
				}
			}
		}
	}

	/**
	 * Upserts three independent lists and pairs nothing by index. Null entries are skipped, and an
	 * empty list writes nothing.
	 */
	private void saveData(ArrayList<ProductModel> productModels,
			ArrayList<DealModel> dealModels,
			ArrayList<DealMemberModel> dealMemberModels) {
		for (ProductModel productModel : productModels) {
			if (productModel != null) {
				if (ProductDao.queryProductById(productModel.getProductId()) == null) {
					ProductDao.insertProduct(productModel);
				} else {
					// Public is set to -1 only on the update path; an inserted product keeps the
					// value the server sent.
					productModel.setPublic(-1);
					ProductDao.updateProductByProductId(productModel);
				}
			}
		}

		for (DealModel dealModel : dealModels) {
			if (dealModel != null) {
				if (DealDao.queryDealByDealId(dealModel.getDealId()) == null) {
					DealDao.insertDeal(dealModel);
				} else {
					DealDao.updateDealByDealId(dealModel);
				}
			}
		}

		for (DealMemberModel dealMemberModel : dealMemberModels) {
			if (dealMemberModel != null) {
				if (DealMemberDao.queryDealMemberByMemberId(dealMemberModel
						.getDealMemberId()) == null) {
					DealMemberDao.insertDealMember(dealMemberModel);
				} else {
					DealMemberDao.updateDealMember(dealMemberModel);
				}
			}
		}
	}

	/** 响应Deal同步请求 */
	public void s2c_DealInfoSync(S2C_DealInfoSync _pdu) {
		Intent intent;
		// Result 1 upserts the deal and broadcasts it with its product id. Any other result
		// broadcasts deal_sync_null with no extras and changes no rows.
		if (_pdu.result == 1) {
			intent = new Intent("deal_sync_success");

			// A null dealModel with result 1 throws here, before any broadcast.
			if (DealDao.queryDealByDealId(_pdu.dealModel.getDealId()) == null) {
				DealDao.insertDeal(_pdu.dealModel);
			} else {
				DealDao.updateDealByDealId(_pdu.dealModel);
			}

			intent.putExtra("deal_model", _pdu.dealModel);
			intent.putExtra("product_id",
					_pdu.dealModel.getProductId());
		} else {
			intent = new Intent("deal_sync_null");
		}

		LorsatoApp.getInstance().getApplicationContext().sendBroadcast(intent);
	}

	/**
	 * On type 1 the bought deal is updated, the current user is recorded as an active member of
	 * its product, and the deal member row is upserted. Any other type only broadcasts
	 * deal_purchase_failed.
	 */
	public void s2c_DealPurchaseSuccess(S2C_DealPurchaseSuccess _pdu) {
		Intent intent;
		if (_pdu.type == 1) {
			intent = new Intent("deal_purchase_success");

			// The deal is only updated, never inserted, unlike the two member rows that follow.
			DealDao.updateDealByDealId(_pdu.dealModel);

			// Only product id, account id and active are set on this new model before it is
			// inserted or written over the stored row.
			ProductMemberModel productMemberModel = new ProductMemberModel();
			productMemberModel.setProductId(_pdu.dealModel.getProductId());
			productMemberModel.setAccountId(LorsatoApp.getInstance().getRoot()
					.getMe().accountId);
			productMemberModel.setActive(true);

			if (ProductMemberDao.queryProductMemberByProductIdAndAccountId(
					productMemberModel.getProductId(),
					productMemberModel.getAccountId()) == null) {
				ProductMemberDao.insertProductMember(productMemberModel);
			} else {
				productMemberModel.setLevel(0); // a level of 0 is not written: the stored one stays
				ProductMemberDao
						.updateProductMemberByProductIdAndAccountId(productMemberModel);
			}

			if (DealMemberDao.queryDealMemberByMemberId(_pdu.dealMemberModel.getDealMemberId()) == null) {
				DealMemberDao.insertDealMember(_pdu.dealMemberModel);
			} else {
				DealMemberDao.updateDealMember(_pdu.dealMemberModel);
			}

			intent.putExtra("product_id",
					_pdu.dealModel.getProductId());
		} else {
			intent = new Intent("deal_purchase_failed");
		}
		LorsatoApp.getInstance().getApplicationContext().sendBroadcast(intent);
	}

	/**
	 * Pass-through handler: nothing is stored, and the account and deal member lists are broadcast
	 * as received.
	 */
	public void s2c_DealParticipatedMember(S2C_DealParticipatedMember _pdu) {
		Intent intent = new Intent(
				"deal_participated_member_query_success");
		intent.putExtra("account", _pdu.accountModels);
		intent.putExtra("deal_member_list",
				_pdu.dealMemberModels);
		LorsatoApp.getInstance().getApplicationContext().sendBroadcast(intent);
	}

	/**
	 * Pass-through like s2c_DealParticipatedMember, with product member models in place of deal
	 * members.
	 */
	public void s2c_DealRecommendRanking(S2C_DealRecommendRanking _pdu) {
		Intent intent = new Intent(
				"deal_recommend_ranking_query_success");
		intent.putExtra("account", _pdu.accountModels);
		intent.putExtra("product_member_list",
				_pdu.productMemberModels);
		LorsatoApp.getInstance().getApplicationContext().sendBroadcast(intent);
	}

	/**
	 * Pass-through of the user's own member, its parent member and its child members for one
	 * product. The extra keys carry a meeting_ prefix that receivers have to match.
	 */
	public void s2c_productMyReferrals(S2C_ProductMyReferrals _pdu) {
		Intent intent = new Intent("product_my_referrals");
		intent.putExtra("product_id", _pdu.productId);
		intent.putExtra("meeting_myself_member",
				_pdu.mySelfMember);
		intent.putExtra("meeting_parent_member",
				_pdu.parentMember);
		intent.putExtra("meeting_child_members",
				_pdu.childMembers);
		LorsatoApp.getInstance().getApplicationContext().sendBroadcast(intent);
	}

	/**
	 * Handles a batch of comments for one product. When the app is in the foreground and the batch
	 * is TYPE_NEW, it alerts the user and inserts minimal product, deal and product member rows if
	 * they are missing. Existing rows are left untouched. In every case it stores the comments
	 * with their authors, marks the product not enabled and broadcasts the lists with type and
	 * opinion.
	 */
	public void s2c_ProudctCommentMsg(S2C_ProductCommentMsg _pdu) {
		if (LorsatoApp.getInstance().isOnForeground()
				&& _pdu.type == S2C_ProductCommentMsg.TYPE_NEW) {
			// Only the first comment of a new batch is passed to notifyComment. A TYPE_NEW batch
			// with an empty list throws IndexOutOfBoundsException here.
			ProductCommentModel commentModel = _pdu.commentModels.get(0);

			notifyComment(commentModel);
			
			ProductModel productModel = new ProductModel();
			productModel.setProductId(_pdu.productId);
			productModel.setCaptainId(_pdu.captainId);
			productModel.setTitle(_pdu.title);
			// Insert only: a stored product is never overwritten by this partial model, which
			// holds just id, captain and title.
			if (ProductDao.queryProductById(_pdu.productId) == null) {
				ProductDao.insertProduct(productModel);
			}

			DealModel dealModel = new DealModel();
			dealModel.setDealId(_pdu.dealId);
			dealModel.setProductId(_pdu.productId);
			dealModel.setStatus(_pdu.status);
			if (DealDao.queryDealByDealId(_pdu.dealId) == null) {
				DealDao.insertDeal(dealModel);
			}

			// Same insert-if-missing rule for the user's membership, created active.
			ProductMemberModel productMemberModel = new ProductMemberModel();
			long accountId = LorsatoApp.getInstance().getRoot().getMe().accountId;
			productMemberModel.setProductId(_pdu.productId);
			productMemberModel.setAccountId(accountId);
			productMemberModel.setActive(true);
			if (ProductMemberDao.queryProductMemberByProductIdAndAccountId(
					_pdu.productId, accountId) == null) {
				ProductMemberDao.insertProductMember(productMemberModel);
			}

		}

		// Runs for every batch type and whether or not the app is in the foreground.
		saveAllCommentMsgData(_pdu.commentModels, _pdu.accountModels,
				_pdu.productMemberModels, _pdu.dealMemberModels, _pdu.type);
		Intent intent = new Intent(
				"product_comment_sync_success");
		intent.putExtra("comment_msg_list",
				_pdu.commentModels);
		intent.putExtra("account_list", _pdu.accountModels);
		intent.putExtra("product_member_list",
				_pdu.productMemberModels);
		intent.putExtra("deal_member_list",
				_pdu.dealMemberModels);
		intent.putExtra("product_id", _pdu.productId);
		intent.putExtra("comment_msg_type", _pdu.type);
		intent.putExtra("product_member_opinion",
				_pdu.evaluateType);

		// Runs after the comments are stored and before the broadcast, for every batch.
		ProductDao.updateEnabledByProductId(_pdu.productId, false);

		LorsatoApp.getInstance().getApplicationContext().sendBroadcast(intent);
	}

	/**
	 * Plays the receive sound and vibrates for 600 ms, each according to its own setting. Neither
	 * happens while ProductCommentActivity is the current activity, or when the user's member row
	 * for the product is marked silent. With no member row the alert still plays. Example: on
	 * another screen with sound on, vibrate off and no member row, only the sound plays.
	 */
	private void notifyComment(ProductCommentModel commentModel) {
		long accountId = LorsatoApp.getInstance().getRoot().getMe().accountId;
		ProductMemberModel productMemberModel = ProductMemberDao
				.queryProductMemberByProductIdAndAccountId(
						commentModel.getProductId(), accountId);

		// 检查是否处于评论的在前端显示，检查是否为沉默状态
		if (!(LorsatoApp.currentActivity instanceof ProductCommentActivity)
				&& (productMemberModel == null || !productMemberModel.isSilent())) {
			// 根据提示音设置播放
			if(CheckSoundStutasUtil.isSelectSound()){
				SoundPoolUtil.getInstance().playSoundByResId(R.raw.recv_msg);
			}

			// 根据震动设置选择震动
			if (CheckSoundStutasUtil.isSelectVibrate()) {
				// The 600L is a duration in milliseconds.
				VibratorUtil.vibrate(LorsatoApp.getInstance()
						.getApplicationContext(), 600L);
			}
		}
	}

	/**
	 * Updates each product member by its member id and upserts the deal member at the same index.
	 * Null deal members are skipped. Both lists are read at the same index, so dealMemberModels
	 * must have at least as many entries as productMemberModels. Product members are only updated,
	 * never inserted, and no broadcast is sent.
	 */
	public void s2c_ProudctCommentOpinionSync(S2C_ProductCommentOpinionSync _pdu) {
		for (int i = 0; i < _pdu.productMemberModels.size(); i++) {
			ProductMemberModel productMemberModel = _pdu.productMemberModels
					.get(i);
			ProductMemberDao
					.updateProductMemberByMemberId(productMemberModel);

			DealMemberModel dealMemberModel = _pdu.dealMemberModels.get(i);
			if (dealMemberModel != null) {
				if (DealMemberDao.queryDealMemberByMemberId(dealMemberModel
						.getDealMemberId()) == null) {
					DealMemberDao.insertDealMember(dealMemberModel);
				} else {
					DealMemberDao.updateDealMember(dealMemberModel);
				}
			}
		}
	}

	/**
	 * Pass-through of the comments waiting for review on one product, with their authors; nothing
	 * is stored.
	 */
	public void s2c_CommentMsgWait2Check(S2C_ProductCommentMsgWait2Check _pdu) {
		Intent intent = new Intent(
				"product_comment_wait2check_success");
		intent.putExtra("product_id", _pdu.productId);
		intent.putExtra("comment_msg_list",
				_pdu.commentModels);
		intent.putExtra("account_list", _pdu.accountModels);

		LorsatoApp.getInstance().getApplicationContext().sendBroadcast(intent);
	}

	/**
	 * Pass-through of the three comment counts for one product: total, good and bad.
	 */
	public void s2c_CommentMsgSize(S2C_ProductCommentMsgSize _pdu) {
		Intent intent = new Intent("comment_msg_size");
		intent.putExtra("product_id", _pdu.productId);
		intent.putExtra("comment_msg_size_all",
				_pdu.totalSize);
		intent.putExtra("comment_msg_size_good", _pdu.goodSize);
		intent.putExtra("comment_msg_size_bad", _pdu.badSize);
		LorsatoApp.getInstance().getApplicationContext().sendBroadcast(intent);
	}

	/**
	 * Unlike the comment handlers above, this fully upserts product, deal and membership, carrying
	 * the count of comments waiting for review on the product. The broadcast reuses the
	 * comment_msg_size_all key for that count under the comment_wait2check_size action.
	 */
	public void s2c_CommentWait2CheckSize(
			S2C_ProductCommentWait2CheckSize _pdu) {
		ProductModel productModel = new ProductModel();
		productModel.setProductId(_pdu.productId);
		productModel.setTitle(_pdu.title);
		productModel.setCaptainId(_pdu.captainId);
		productModel.setTime(_pdu.time);
		productModel.setNewCommentMsg2CheckSize(_pdu.size);
		// A missing product is inserted with the count. A stored one is overwritten with public
		// set to -1, as saveData does.
		if (ProductDao.queryProductById(_pdu.productId) == null) {
			ProductDao.insertProduct(productModel);
		} else {
			productModel.setPublic(-1);
			ProductDao.updateProductByProductId(productModel);
		}
		
		// Runs after the upsert, so a product inserted just now is also marked not enabled.
		ProductDao.updateEnabledByProductId(_pdu.productId, false);

		DealModel dealModel = new DealModel();
		dealModel.setDealId(_pdu.dealId);
		dealModel.setProductId(_pdu.productId);
		dealModel.setStatus(_pdu.status);
		if (DealDao.queryDealByDealId(_pdu.dealId) == null) {
			DealDao.insertDeal(dealModel);
		} else {
			DealDao.updateDealByDealId(dealModel);
		}

		// Unlike s2c_ProudctCommentMsg, an existing membership is overwritten here, which sets it
		// back to active.
		ProductMemberModel productMemberModel = new ProductMemberModel();
		long accountId = LorsatoApp.getInstance().getRoot().getMe().accountId;
		productMemberModel.setProductId(_pdu.productId);
		productMemberModel.setAccountId(accountId);
		productMemberModel.setActive(true);
		if (ProductMemberDao.queryProductMemberByProductIdAndAccountId(
				_pdu.productId, accountId) == null) {
			ProductMemberDao.insertProductMember(productMemberModel);
		} else {
			ProductMemberDao
					.updateProductMemberByProductIdAndAccountId(productMemberModel);
		}

		Intent intent = new Intent("comment_wait2check_size");
		intent.putExtra("product_id", _pdu.productId);
		intent.putExtra("comment_msg_size_all", _pdu.size);
		LorsatoApp.getInstance().getApplicationContext().sendBroadcast(intent);
	}

	/**
	 * Walks the comment list and, at the same index, the author's account, that author's product
	 * member and the deal member, upserting each one. accountModels and productMemberModels need a
	 * non-null entry for every comment. Only the deal member at an index may be null. A null or
	 * empty comment list writes nothing.
	 */
	private void saveAllCommentMsgData(
			ArrayList<ProductCommentModel> commentModels,
			ArrayList<AccountModel> accountModels,
			ArrayList<ProductMemberModel> productMemberModels,
			ArrayList<DealMemberModel> dealMemberModels, byte _type) {
		if (commentModels != null && commentModels.size() > 0) {
			for (int i = 0; i < commentModels.size(); i++) {
				ProductCommentModel commentModel = commentModels.get(i);
				if (ProductCommentAllDao.queryCommentByCommentId(commentModel
						.getCommentId()) == null) {
					ProductCommentAllDao.insertComment(commentModel);
				} else {
					ProductCommentAllDao.updateCommentByCommentId(commentModel);
				}

				// Accounts are inserted through insertContact when new and otherwise updated in
				// place.
				AccountModel accountModel = accountModels.get(i);
				if (AccountDao.queryAccountById(accountModel.getAccountId()) == null) {
					AccountDao.insertContact(accountModel);
				} else {
					AccountDao.updateAccount(accountModel);
				}

				ProductMemberModel productMemberModel = productMemberModels
						.get(i);
				if (ProductMemberDao.queryProductMemberByProductIdAndAccountId(
						productMemberModel.getProductId(),
						productMemberModel.getAccountId()) == null) {
					ProductMemberDao.insertProductMember(productMemberModel);
				} else {
					ProductMemberDao
							.updateProductMemberByProductIdAndAccountId(productMemberModel);
				}

				DealMemberModel dealMemberModel = dealMemberModels.get(i);
				if (dealMemberModel != null) {
					if (DealMemberDao.queryDealMemberByMemberId(dealMemberModel
							.getDealMemberId()) == null) {
						DealMemberDao.insertDealMember(dealMemberModel);
					} else {
						DealMemberDao.updateDealMember(dealMemberModel);
					}
				}
			}
		}
	}

	/**
	 * Dispatches a generic server notification by type. Parameters arrive as strings in args, and
	 * each case parses the positions it needs, so a missing or non-numeric entry throws before
	 * that case broadcasts. Most cases send a success or a failed action depending on result 1.
	 * Several cases send nothing when result is not 1, the comment delete case ignores result, and
	 * the validity change case never broadcasts.
	 */
	public void s2c_ProductNotify(S2C_ProductNotify _pdu) {
		Intent intent = null;
		switch (_pdu.type) {
		// The args layout follows updateProductData: args[0] feeds setId and args[1] setProductId
		// for the product, and later positions do the same for the deal, the member and the
		// content pairs.
		case S2C_ProductNotify.TYPE_PRODUCT_ADD:
			if (_pdu.result == 1) {
				updateProductData(_pdu);
				
				// When queryParentProductById finds a row for the new id, that row gets the new id
				// as its child, and its own id is broadcast instead. Otherwise the new id itself
				// is broadcast.
				long productId = Long.parseLong(_pdu.args[1]);
				ProductModel oldProductModel = ProductDao
						.queryParentProductById(productId);
				if (oldProductModel != null) {
					oldProductModel.setChildProductId(productId);
					ProductDao.updateProductByProductId(oldProductModel);
					productId = oldProductModel.getProductId();
				}

				intent = new Intent("product_add_success");
				intent.putExtra("product_id", productId);
			} else {
				intent = new Intent("product_add_failed");
			}

			LorsatoApp.getInstance().getApplicationContext()
					.sendBroadcast(intent);
			break;

		// args[0] is the product id. deleteProduct removes the product, its deals, its contents
		// and the current user's member row.
		case S2C_ProductNotify.TYPE_PRODUCT_DELETE:
			if (_pdu.result == 1) {
				long productId = Long.parseLong(_pdu.args[0]);
				deleteProduct(productId);
				intent = new Intent("product_delete_success");
			} else {
				intent = new Intent("product_delete_failed");
			}

			LorsatoApp.getInstance().getApplicationContext()
					.sendBroadcast(intent);
			break;

		// Remaps the ids like the add case, then records args[1] as the child of the parent row
		// found for it. The parent's id, not the edited one, is broadcast.
		case S2C_ProductNotify.TYPE_PRODUCT_EDIT:
			if (_pdu.result == 1) {
				updateProductData(_pdu);
				ProductModel parentProductModel = ProductDao
						.queryParentProductById(Long.parseLong(_pdu.args[1]));
				parentProductModel.setChildProductId(Long
						.parseLong(_pdu.args[1]));
				ProductDao.updateProductByProductId(parentProductModel);

				intent = new Intent("product_modify_success");
				intent.putExtra("product_id",
						parentProductModel.getProductId());
			} else {
				intent = new Intent("product_modify_failed");
			}
			LorsatoApp.getInstance().getApplicationContext()
					.sendBroadcast(intent);
			break;

		// args[0] is the product id and args[1] the account id of the removed member; both go out
		// in the broadcast.
		case S2C_ProductNotify.TYPE_PRODUCT_MEMBER_DELETE:
			if (_pdu.result == 1) {
				long productId = Long.parseLong(_pdu.args[0]);
				long accountId = Long.parseLong(_pdu.args[1]);
				ProductMemberDao.deleteProductMemberByProductIdAndAccountId(
						productId, accountId);

				intent = new Intent(
						"product_member_delete_success");
				intent.putExtra("product_id", productId);
				intent.putExtra("account_id", accountId);
				LorsatoApp.getInstance().getApplicationContext()
						.sendBroadcast(intent);
			} else {
				intent = new Intent("product_member_delete_failed");
				LorsatoApp.getInstance().getApplicationContext()
						.sendBroadcast(intent);
			}
			break;

		// Nothing is stored: args[0] is the modify type and args[1] the product id. The failure
		// action is deal_member_modify_failed, the same one TYPE_DEAL_MEMBER_MODIFY uses.
		case S2C_ProductNotify.TYPE_PRODUCT_MEMBER_MODIFY:
			if (_pdu.result == 1) {
				intent = new Intent("product_member_modify_success");
				intent.putExtra("product_id",
						Long.parseLong(_pdu.args[1]));
				intent.putExtra("deal_member_type",
						Byte.parseByte(_pdu.args[0]));
			} else {
				intent = new Intent(
						"deal_member_modify_failed");
			}
			LorsatoApp.getInstance().getApplicationContext()
					.sendBroadcast(intent);
			break;

		// Links a local deal row to its server ids: args[1] goes to setId, args[2] is the deal id
		// and args[0] the product id. updateDealById matches on that row id.
		case S2C_ProductNotify.TYPE_PRODUCT_NEW_DEAL:
			if (_pdu.result == 1) {
				DealModel dealModel = new DealModel();
				dealModel.setId(Long.parseLong(_pdu.args[1]));
				dealModel.setDealId(Long.parseLong(_pdu.args[2]));
				dealModel.setProductId(Long.parseLong(_pdu.args[0]));
				DealDao.updateDealById(dealModel);
				intent = new Intent("product_new_deal_success");
				intent.putExtra("product_id",
						Long.parseLong(_pdu.args[0]));
			} else {
				intent = new Intent("product_new_deal_failed");
			}
			LorsatoApp.getInstance().getApplicationContext()
					.sendBroadcast(intent);
			break;

		// Both outcomes rewrite local data through reSetProdcutData, with status 20 on success and
		// 12 on failure. args[0] is broadcast as the product id either way.
		case S2C_ProductNotify.TYPE_PRODUCT_REVIEW:
			if (_pdu.result == 1) {
				reSetProdcutData(20, _pdu);
				intent = new Intent("product_review_success");
			} else {
				reSetProdcutData(12, _pdu);
				intent = new Intent("product_review_failed");
			}

			intent.putExtra("product_id",
					Long.parseLong(_pdu.args[0]));
			LorsatoApp.getInstance().getApplicationContext()
					.sendBroadcast(intent);
			break;

		// Sets the deals of product args[0] to status 41 through the DAO before broadcasting.
		case S2C_ProductNotify.TYPE_PRODUCT_GIVE_UP:
			if (_pdu.result == 1) {
				long productId = Long.parseLong(_pdu.args[0]);
				DealDao.updateDealStatus2ClosedByProductId(productId,
						(byte) 41);
				intent = new Intent("product_giveup_success");
				intent.putExtra("product_id", productId);
			} else {
				intent = new Intent("product_giveup_failed");
			}
			LorsatoApp.getInstance().getApplicationContext()
					.sendBroadcast(intent);
			break;

		// Purges every local row tied to the product: product, deals, the user's member row,
		// contents and group links. deleteProduct covers the same tables except the group links.
		case S2C_ProductNotify.TYPE_PRODUCT_NOT_EXISIT:
			if (_pdu.result == 1) {
				long productId = Long.parseLong(_pdu.args[0]);
				ProductDao.deleteProductByProductId(productId);
				DealDao.deleteDealByProductId(productId);
				ProductMemberDao
						.deleteProductMemberByProductIdAndAccountId(productId,
								LorsatoApp.getInstance().getRoot().getMe().accountId);
				ProductContentDao.deleteProductContentByProductId(productId);
				ProductGroupDao.deleteProductGroupByProductId(productId);
				intent = new Intent("product_not_exisit");
				LorsatoApp.getInstance().getApplicationContext()
						.sendBroadcast(intent);
			}
			break;

		// args[1] is the product member id that is set active, and args[0] the product id. Both
		// ids are broadcast.
		case S2C_ProductNotify.TYPE_JOIN_COMMENT:
			if (_pdu.result == 1) {
				updateProductMember(Long.parseLong(_pdu.args[1]), true);
				intent = new Intent(
						"product_join_comment_success");
				intent.putExtra("product_member_id",
						Long.parseLong(_pdu.args[1]));
				intent.putExtra("product_id",
						Long.parseLong(_pdu.args[0]));
			} else {
				intent = new Intent("product_join_comment_failed");
			}
			LorsatoApp.getInstance().getApplicationContext()
					.sendBroadcast(intent);
			break;

		// Mirror of TYPE_JOIN_COMMENT: the member is set inactive, and only the product id is
		// sent.
		case S2C_ProductNotify.TYPE_LEAVE_COMMENT:
			if (_pdu.result == 1) {
				updateProductMember(Long.parseLong(_pdu.args[1]), false);
				intent = new Intent(
						"product_leave_comment_success");
				intent.putExtra("product_id",
						Long.parseLong(_pdu.args[0]));
			} else {
				intent = new Intent("product_leave_comment_failed");
			}
			LorsatoApp.getInstance().getApplicationContext()
					.sendBroadcast(intent);
			break;

		// args: 0 modify type, 1 product id, 2 deal member id, and for grade changes 3 grade and 4
		// grade comments. Only the fields for that type are set on a new model before
		// updateDealMember, and a refund also sets the quantity to 0.
		case S2C_ProductNotify.TYPE_DEAL_MEMBER_MODIFY:
			if (_pdu.result == 1) {
				DealMemberModel dealMemberModel = new DealMemberModel();
				dealMemberModel.setDealMemberId(Long.parseLong(_pdu.args[2]));

				byte type = Byte.parseByte(_pdu.args[0]);
				// A type outside these four still calls the update, with only the deal member id
				// set.
				if (type == C2S_DealMemberModify.TYPE_GRADE_AND_COMMENTS) {
					dealMemberModel.setGrade(Integer.parseInt(_pdu.args[3]));
					dealMemberModel.setGradeComments(_pdu.args[4]);
				} else if (type == C2S_DealMemberModify.TYPE_SHIP_STATUS_RECEIVE) {
					dealMemberModel
							.setShipStatus(ProductGlobal.SHIP_STATUS_ACCEPTED);
				} else if (type == C2S_DealMemberModify.TYPE_SHIP_STATUS_REJECTED) {
					dealMemberModel
							.setShipStatus(ProductGlobal.SHIP_STATUS_REJECTED);
				} else if (type == C2S_DealMemberModify.TYPE_SHIP_STATUS_REFUNDED) {
					dealMemberModel.setShipStatus(ProductGlobal.SHIP_STATUS_REFUNDED);
					dealMemberModel.setQuantity(0);
				}
				DealMemberDao.updateDealMember(dealMemberModel);

				intent = new Intent(
						"deal_member_modify_success");
				intent.putExtra("product_id",
						Long.parseLong(_pdu.args[1]));
				intent.putExtra("deal_member_type", type);
			} else {
				intent = new Intent(
						"deal_member_modify_failed");
			}
			LorsatoApp.getInstance().getApplicationContext()
					.sendBroadcast(intent);
			break;

		// Sets deal member args[1] to SHIP_STATUS_REJECTED. args[0] is broadcast as the product id
		// for both outcomes, so it has to parse even on failure.
		case S2C_ProductNotify.TYPE_DEAL_APPLY_REFUND:
			if (_pdu.result == 1) {
				DealMemberModel dealMemberModel = new DealMemberModel();
				dealMemberModel.setDealMemberId(Long.parseLong(_pdu.args[1]));
				dealMemberModel.setShipStatus(ProductGlobal.SHIP_STATUS_REJECTED);
				DealMemberDao.updateDealMember(dealMemberModel);
				intent = new Intent("deal_apply_refund_success");
			} else {
				intent = new Intent("deal_apply_refund_failed");
			}
			intent.putExtra("product_id",
					Long.parseLong(_pdu.args[0]));
			LorsatoApp.getInstance().getApplicationContext()
					.sendBroadcast(intent);
			break;

		// Positions 2 to 6 hold the product id, the deal member id, the remaining quantity, the
		// deal id and the paid quantity.
		case S2C_ProductNotify.TYPE_CANEL_ORDER:
			if (_pdu.result == 1) {
				long productId = Long.parseLong(_pdu.args[2]);
				long dealMemberId = Long.parseLong(_pdu.args[3]);
				int remainQuantity = Integer.parseInt(_pdu.args[4]);
				long dealId = Long.parseLong(_pdu.args[5]);
				int paidQuantity = Integer.parseInt(_pdu.args[6]);
				// Example: remaining 0 deletes the member row. Remaining 2 with paid 5 keeps the
				// row with quantity 2, and the deal's paid quantity becomes 5.
				if (remainQuantity == 0) {
					DealMemberDao.deleteDealMemberById(dealMemberId);
				} else {
					DealMemberModel dealMemberModel = new DealMemberModel();
					dealMemberModel.setDealMemberId(dealMemberId);
					dealMemberModel.setQuantity(remainQuantity);
					DealMemberDao.updateDealMember(dealMemberModel);
				}
				// A new deal model carrying only the deal id and the paid quantity is passed to
				// updateDealByDealId.
				DealModel dealModel = new DealModel();
				dealModel.setDealId(dealId);
				dealModel.setPaidQuantity(paidQuantity);
				DealDao.updateDealByDealId(dealModel);
				intent = new Intent("deal_cancel_order_success");
				intent.putExtra("product_id", productId);
			} else {
				intent = new Intent("deal_cancel_order_failed");
			}
			LorsatoApp.getInstance().getApplicationContext()
					.sendBroadcast(intent);
			break;

		// Only the outcome is broadcast; no rows change.
		case S2C_ProductNotify.TYPE_APPLY_RELATE_GROUP:
			if (_pdu.result == 1) {
				intent = new Intent("product_apply_related_group_success");
			} else {
				intent = new Intent("product_apply_related_group_failed");
			}

			LorsatoApp.getInstance().getApplicationContext()
					.sendBroadcast(intent);
			break;

		// Both types remove the product-group link whose id is args[0] and broadcast that id. A
		// failed result sends nothing.
		case S2C_ProductNotify.TYPE_DISCONNECT_GROUP:
		case S2C_ProductNotify.TYPE_CANCEL_APPLY_GROUP:
			if (_pdu.result == 1) {
				delProdcutGroup(Long.parseLong(_pdu.args[0]));

				intent = new Intent("delete_product_related_group");
				intent.putExtra("product_group_id",
						Long.parseLong(_pdu.args[0]));

				LorsatoApp.getInstance().getApplicationContext()
						.sendBroadcast(intent);
			}
			break;

		// args[0] is the local id of the comment that was sent, and args[1] the id the server gave
		// it. On failure only the local id is broadcast.
		case S2C_ProductNotify.TYPE_PRODUCT_COMMENT_MSG_ADD:
			if (_pdu.result == 1) {
				intent = new Intent("product_comment_add_success");
				intent.putExtra("comment_local_id",
						Long.parseLong(_pdu.args[0]));
				intent.putExtra("comment_id",
						Long.parseLong(_pdu.args[1]));
			} else {
				intent = new Intent("product_comment_add_failed");
				intent.putExtra("comment_local_id",
						Long.parseLong(_pdu.args[0]));
			}
			LorsatoApp.getInstance().getApplicationContext()
					.sendBroadcast(intent);
			break;

		// For the reject, approve and reply cases, args[0] is broadcast as the comment id for both
		// outcomes.
		case S2C_ProductNotify.TYPE_PRODUCT_COMMENT_MSG_REJECT:
			if (_pdu.result == 1) {
				intent = new Intent("comment_reject_success");
			} else {
				intent = new Intent("comment_reject_failed");
			}
			intent.putExtra("comment_id",
					Long.parseLong(_pdu.args[0]));
			LorsatoApp.getInstance().getApplicationContext()
					.sendBroadcast(intent);
			break;

		case S2C_ProductNotify.TYPE_PRODUCT_COMMENT_MSG_APPROVE:
			if (_pdu.result == 1) {
				intent = new Intent("comment_approve_success");
			} else {
				intent = new Intent("comment_approve_failed");
			}
			intent.putExtra("comment_id",
					Long.parseLong(_pdu.args[0]));
			LorsatoApp.getInstance().getApplicationContext()
					.sendBroadcast(intent);
			break;

		case S2C_ProductNotify.TYPE_PRODUCT_COMMENT_MSG_REPLY:
			if (_pdu.result == 1) {
				intent = new Intent("comment_reply_success");
			} else {
				intent = new Intent("comment_reply_failed");
			}
			intent.putExtra("comment_id",
					Long.parseLong(_pdu.args[0]));
			LorsatoApp.getInstance().getApplicationContext()
					.sendBroadcast(intent);
			break;

		// Deletes the stored comment args[0] whatever the result is, and sends no broadcast.
		case S2C_ProductNotify.TYPE_PRODUCT_COMMENT_MSG_DELETE:
			ProductCommentAllDao.deleteCommentByCommentId(Long
					.parseLong(_pdu.args[0]));
			break;

		// args[0] is broadcast as an int under product_related_status.
		case S2C_ProductNotify.TYPE_APPLY_RELATE_GROUP_EXISIT:
			if (_pdu.result == 1) {
				intent = new Intent("product_apply_related_group_exsist");
				intent.putExtra("product_related_status",
						Integer.parseInt(_pdu.args[0]));
				LorsatoApp.getInstance().getApplicationContext()
						.sendBroadcast(intent);
			}
			break;

		case S2C_ProductNotify.TYPE_APPLY_RELATE_GROUP_NOT_EXISIT:
			if (_pdu.result == 1) {
				intent = new Intent("product_apply_related_group_not_exsist");
				LorsatoApp.getInstance().getApplicationContext()
						.sendBroadcast(intent);
			}
			break;

		case S2C_ProductNotify.TYPE_APPLY_RELATE_GROUP_DISCONNECT:
			if (_pdu.result == 1) {
				intent = new Intent("product_apply_related_group_disconnect");
				intent.putExtra("product_group_id",
						Long.parseLong(_pdu.args[0]));
				LorsatoApp.getInstance().getApplicationContext()
						.sendBroadcast(intent);
			}
			break;

		case S2C_ProductNotify.TYPE_CLOSE_PRODUCT2SUCCESS:
			if (_pdu.result == 1) {
				intent = new Intent("product_close2success_success");
			} else {
				intent = new Intent("product_close2success_failed");
			}

			LorsatoApp.getInstance().getApplicationContext()
					.sendBroadcast(intent);
			break;

		case S2C_ProductNotify.TYPE_CLOSE_PRODUCT2FAILED:
			if (_pdu.result == 1) {
				intent = new Intent("product_close2failed_success");
			} else {
				intent = new Intent("product_close2failed_failed");
			}

			LorsatoApp.getInstance().getApplicationContext()
					.sendBroadcast(intent);
			break;

		// Writes only the validity value args[1] and public -1 for product args[0]; no broadcast
		// follows.
		case S2C_ProductNotify.TYPE_CHANGE_PRODUCT_VALID:
			if (_pdu.result == 1) {
				ProductModel productModel = new ProductModel();
				productModel.setProductId(Long.parseLong(_pdu.args[0]));
				productModel.setValid(Integer.parseInt(_pdu.args[1]));
				productModel.setPublic(-1);
				ProductDao.updateProductByProductId(productModel);
			}
			break;

		case S2C_ProductNotify.TYPE_EDIT_REJECT_PRODUCT:
			if (_pdu.result == 1) {
				// success
				intent = new Intent("edit_reject_product_success");
				intent.putExtra("product_id",
						Long.parseLong(_pdu.args[0]));
				
			} else {
				// failed;
				intent = new Intent("edit_reject_product_failed");
			}

			LorsatoApp.getInstance().getApplicationContext()
					.sendBroadcast(intent);
			break;

		// Marks product args[0] invalid and broadcasts its title args[1] under invalidTitle.
		case S2C_ProductNotify.TYPE_PRODUCT_IS_NOT_VALID:
			if (_pdu.result == 1) {
				long productId = Long.parseLong(_pdu.args[0]);
				String title = _pdu.args[1];
				ProductModel productModel = new ProductModel();
				productModel.setProductId(productId);
				productModel.setValid(0);
				productModel.setPublic(-1);
				ProductDao.updateProductByProductId(productModel);

				intent = new Intent("product_is_not_valid");
				intent.putExtra("invalidTitle", title);
				LorsatoApp.getInstance().getApplicationContext()
						.sendBroadcast(intent);
			}
			break;

		// A stored deal args[0] gets status 42 and paid quantity args[1]. The broadcast goes out
		// even when no deal is stored.
		case S2C_ProductNotify.TYPE_PRODUCT_SOLD_OUT:
			if (_pdu.result == 1) {
				DealModel dealModel = DealDao.queryDealByDealId(Long.parseLong(_pdu.args[0]));
				if (dealModel != null) {
					dealModel.setStatus(42);
					dealModel.setPaidQuantity(Integer.parseInt(_pdu.args[1]));
					DealDao.updateDealByDealId(dealModel);
				}

				intent = new Intent("product_sold_out");
				LorsatoApp.getInstance().getApplicationContext()
						.sendBroadcast(intent);
			}
			break;

		// Same as the sold-out case, except that only the paid quantity changes.
		case S2C_ProductNotify.TYPE_PRODUCT_QUANTITY_NOT_ENOUGH:
			if (_pdu.result == 1) {
				DealModel dealModel = DealDao.queryDealByDealId(Long.parseLong(_pdu.args[0]));
				if (dealModel != null) {
					dealModel.setPaidQuantity(Integer.parseInt(_pdu.args[1]));
					DealDao.updateDealByDealId(dealModel);
				}

				intent = new Intent("product_quantity_not_enough");
				LorsatoApp.getInstance().getApplicationContext()
						.sendBroadcast(intent);
			}
			break;

		// Stores the value in args[0] under the settings key cash, encrypted by AESCipher with
		// LorsatoApp's getDeviceId_2 value.
		case S2C_ProductNotify.TYPE_PRODUCT_CASH_NOT_ENOUGH:
			if (_pdu.result == 1) {
				SettingsDao.updateValue("cash", new AESCipher().encryptString(
						_pdu.args[0], LorsatoApp.getInstance().getDeviceId_2()));

				intent = new Intent("product_cash_not_enough");
				LorsatoApp.getInstance().getApplicationContext()
						.sendBroadcast(intent);
			}
			break;

		// Corrects the stored quantity of deal member args[0] to args[1] when that row exists, and
		// broadcasts either way.
		case S2C_ProductNotify.TYPE_PRODUCT_NEED_PAID_QUANTITY_ERROR:
			if (_pdu.result == 1) {
				intent = new Intent("product_need_paid_quantity_error");
				DealMemberModel dealMemberModel = DealMemberDao
						.queryDealMemberByMemberId(Long.parseLong(_pdu.args[0]));
				if (dealMemberModel != null) {
					dealMemberModel.setQuantity(Integer
							.parseInt(_pdu.args[1]));
					DealMemberDao.updateDealMember(dealMemberModel);
				}

				LorsatoApp.getInstance().getApplicationContext()
						.sendBroadcast(intent);
			}
			break;

		// Overwrites the stored status of deal args[0] with args[1] when the deal exists. The
		// not-open case below does the same under its own action.
		case S2C_ProductNotify.TYPE_PRODUCT_TIME_OUT:
			if (_pdu.result == 1) {
				intent = new Intent("product_time_out");
				DealModel dealModel = DealDao.queryDealByDealId(Long
						.parseLong(_pdu.args[0]));
				if (dealModel != null) {
					dealModel.setStatus(Integer.parseInt(_pdu.args[1]));
					DealDao.updateDealByDealId(dealModel);
				}

				LorsatoApp.getInstance().getApplicationContext()
						.sendBroadcast(intent);
			}
			break;

		case S2C_ProductNotify.TYPE_PRODUCT_DEAL_STATUS_NOT_OPEN:
			if (_pdu.result == 1) {
				intent = new Intent("product_deal_status_not_open");
				DealModel dealModel = DealDao.queryDealByDealId(Long
						.parseLong(_pdu.args[0]));
				if (dealModel != null) {
					dealModel.setStatus(Integer.parseInt(_pdu.args[1]));
					DealDao.updateDealByDealId(dealModel);
				}

				LorsatoApp.getInstance().getApplicationContext()
						.sendBroadcast(intent);
			}
			break;

		// The deal is found by product id, not deal id, and is set to status 41 as in the give-up
		// case.
		case S2C_ProductNotify.TYPE_PRODUCT_CANCEL_DEAL:
			if (_pdu.result == 1) {
				intent = new Intent("product_cancel_deal_success");
				intent.putExtra("product_id",
						Long.parseLong(_pdu.args[0]));
				DealModel dealModel = DealDao.queryDealByProductId(Long
						.parseLong(_pdu.args[0]));
				if (dealModel != null) {
					dealModel.setStatus(41);
					DealDao.updateDealByDealId(dealModel);
				}
			} else {
				intent = new Intent("product_cancel_deal_failed");

			}
			LorsatoApp.getInstance().getApplicationContext()
					.sendBroadcast(intent);
			break;

		default:
			break;
		}
	}

	private void delProdcutGroup(long productGroupId) {
		ProductGroupDao.deleteProductGroupById(productGroupId);
	}

	/**
	 * Writes only the active flag, matched on the server product member id.
	 */
	private void updateProductMember(long _productMemberId, boolean _bActive) {
		ProductMemberModel productMemberModel = new ProductMemberModel();
		productMemberModel.setProductMemberId(_productMemberId);
		productMemberModel.setActive(_bActive);
		ProductMemberDao.updateProductMemberByMemberId(productMemberModel);
	}

	/**
	 * Only the current user's member row is deleted; member rows of other accounts for this
	 * product are not touched.
	 */
	private void deleteProduct(long productId) {
		ProductDao.deleteProductByProductId(productId);
		DealDao.deleteDealByProductId(productId);
		ProductContentDao.deleteProductContentByProductId(productId);
		ProductMemberDao.deleteProductMemberByProductIdAndAccountId(productId,
				LorsatoApp.getInstance().getRoot().getMe().accountId);
	}

	/**
	 * Applies a review outcome for product args[0]. If a child copy exists, its deal and product
	 * data are written over the original ids when the review passed or when the original deal has
	 * status 11. The copy's own rows are then removed. Without a copy, only the original deal's
	 * status is set to the outcome.
	 */
	private void reSetProdcutData(int _status, S2C_ProductNotify _pdu) {
		long productId = Long.parseLong(_pdu.args[0]);
		ProductModel newProductModel = ProductDao
				.queryChildProductById(productId);
		if (newProductModel != null) {
			long newProductId = newProductModel.getProductId();

			DealModel oldDealModel = DealDao.queryDealByProductId(productId);
			// Status 20 is the success value from TYPE_PRODUCT_REVIEW, so a failure only promotes
			// the copy when the original deal's status is 11.
			if ((_status == 20)
					|| oldDealModel.getStatus() == 11) {
				DealModel newDealModel = DealDao.queryDealByProductId(newProductId);
				// Moving the copy's deal onto the original product and deal ids makes
				// updateDealByDealId below overwrite the original deal row.
				newDealModel.setProductId(productId);
				newDealModel.setDealId(oldDealModel.getDealId());
				// An original deal already in status 20 keeps its time window. Otherwise the
				// copy's duration restarts now: with start 1000 and end 4000, the window becomes
				// now to now plus 3000.
				if (oldDealModel.getStatus() == 20) {
					newDealModel.setEndTime(oldDealModel.getEndTime());
					newDealModel.setStartTime(oldDealModel.getStartTime());
				} else {
					newDealModel.setEndTime(System.currentTimeMillis()
							+ newDealModel.getEndTime()
							- newDealModel.getStartTime());
					newDealModel.setStartTime(System.currentTimeMillis());
				}

				newDealModel.setStatus(_status);
				DealDao.updateDealByDealId(newDealModel);

				// Giving the copy the original id makes this update overwrite the original product
				// row, and parent 0 detaches it.
				newProductModel.setProductId(productId);
				newProductModel.setParentProductId(0L);
				ProductDao.updateProductByProductId(newProductModel);
			}

			// The copy's rows are deleted whether or not it was promoted, so after a failure on a
			// deal whose status is not 11 the original stays as it was.
			ProductDao.deleteProductByProductId(newProductId);
			DealDao.deleteDealByProductId(newProductId);
			ProductMemberDao.deleteProductMemberByProductIdAndAccountId(
					newProductId, LorsatoApp.getInstance().getRoot().getMe().accountId);
			// 审核结束，商品不再有审核中的版本
			ProductModel productModel = ProductDao.queryProductById(productId);
			// The link is cleared only while it still points at the copy that was just removed.
			if (productModel != null && productModel.getChildProductId() == newProductId) {
				productModel.setChildProductId(0);
				ProductDao.updateProductByProductId(productModel);
			}
		} else {
			// With no copy under review, the status is written straight onto the original deal.
			DealModel oldDealModel = DealDao.queryDealByProductId(productId);
			oldDealModel.setStatus(_status);
			DealDao.updateDealByDealId(oldDealModel);
		}
	}

	/**
	 * Links local rows to server ids. args 0 and 1 are the product's id and product id, 2 and 3
	 * the deal's, 4 and 5 the product member's, and the rest are pairs of local and server content
	 * ids. Each update matches on the local id, every row gets the server product id args[1], and
	 * the member is also set active.
	 */
	private void updateProductData(S2C_ProductNotify _pdu) {
		ProductModel newProductModel = new ProductModel();
		newProductModel.setId(Long.parseLong(_pdu.args[0]));
		newProductModel.setProductId(Long.parseLong(_pdu.args[1]));
		ProductDao.updateProductById(newProductModel);

		DealModel newDealModel = new DealModel();
		newDealModel.setId(Long.parseLong(_pdu.args[2]));
		newDealModel.setDealId(Long.parseLong(_pdu.args[3]));
		newDealModel.setProductId(Long.parseLong(_pdu.args[1]));
		DealDao.updateDealById(newDealModel);

		ProductMemberModel newProductMemberModel = new ProductMemberModel();
		newProductMemberModel.setId(Long.parseLong(_pdu.args[4]));
		newProductMemberModel.setProductMemberId(Long
				.parseLong(_pdu.args[5]));
		newProductMemberModel.setProductId(Long.parseLong(_pdu.args[1]));
		newProductMemberModel.setActive(true);
		ProductMemberDao.updateProductMemberById(newProductMemberModel);

		// 其余参数为成对的本地内容id与服务器内容id
		String contentIds[] = new String[_pdu.args.length - 6];
		// Example: 10 args leave 4 content entries, read as the pairs (args[6], args[7]) and
		// (args[8], args[9]). An odd count makes the last pair read past the array and throw.
		System.arraycopy(_pdu.args, 6, contentIds, 0, _pdu.args.length - 6);
		ArrayList<Long> localProductContentIds = new ArrayList<Long>(0);
		ArrayList<Long> productContentIds = new ArrayList<Long>(0);
		for (int i = 0; i < contentIds.length; i += 2) {
			localProductContentIds.add(Long.parseLong(contentIds[i]));
			productContentIds.add(Long.parseLong(contentIds[i + 1]));
		}

		if (localProductContentIds != null && localProductContentIds.size() > 0) {
			// One model is reused for every pair; each pass sets its id, product id and content id
			// again before the update.
			ProductContentModel newProductContentModel = new ProductContentModel();
			for (int i = 0; i < localProductContentIds.size(); i++) {
				newProductContentModel.setId(localProductContentIds.get(i));
				newProductContentModel.setProdcutId(Long
						.parseLong(_pdu.args[1]));
				newProductContentModel
						.setProductContentId(productContentIds.get(i));
				ProductContentDao.updateProductContent(newProductContentModel);
			}
		}
	}

	/**
	 * On success the category reset runs in AsyncTask's doInBackground, and the broadcast is sent
	 * from onPostExecute, so deal_category_success is only heard after the categories are stored.
	 * Failure broadcasts at once and stores nothing.
	 */
	public void s2c_ProductCategory(final S2C_ProductCategory _pdu) {
		if (_pdu.result == 1) {
			final Intent intent = new Intent(
					"deal_category_success");
			intent.putExtra("deal_category_list", _pdu.categorys);
			// The Intent is final and built beforehand so the anonymous task can send it on the
			// main thread.
			new AsyncTask<Void, Void, Void>(){
				@Override
				protected Void doInBackground(Void... params) {
					ProductService.resetAllProductCategory(_pdu.categorys);
					
					return null;
				}
				
				@Override
				protected void onPostExecute(Void result) {
					LorsatoApp.getInstance().getApplicationContext()
					.sendBroadcast(intent);
				}
			}.execute();
		} else {
			Intent intent = new Intent("deal_category_failed");
			LorsatoApp.getInstance().getApplicationContext()
					.sendBroadcast(intent);
		}

	}

	public void checkAllCommentNewMsgs() {
	}

	/**
	 * On success the key is passed along under pay_key; nothing is stored.
	 */
	public void s2c_ProductPayKey(S2C_ProductPayKey _pdu) {
		Intent intent;
		if (_pdu.result == 1) {
			intent = new Intent("product_get_pay_key_success");
			intent.putExtra("pay_key", _pdu.key);
		} else {
			intent = new Intent("product_get_pay_key_failed");
		}

		LorsatoApp.getInstance().getApplicationContext()
				.sendBroadcast(intent);
	}

	/**
	 * Stores only the product contents. The products, deals and deal members are broadcast without
	 * being written, unlike in s2c_MyOrder.
	 */
	public void s2c_CaptainHistory(S2C_CaptainHistory _pdu) {
		Intent intent = new Intent(
				"captain_history_query_success");
		saveProductContentData(_pdu.productContents);
		intent.putExtra("product_list", _pdu.productModels);
		intent.putExtra("deal_list", _pdu.dealList);
		intent.putExtra("deal_member_list",
				_pdu.dealMemberList);
		LorsatoApp.getInstance().getApplicationContext().sendBroadcast(intent);
	}

	/**
	 * Turns a system event into a local comment. The text comes from a string resource, formatted
	 * with the deal series for the new-deal and closed cases. The comment is stored with the same
	 * insert-if-missing product, deal and member rows as s2c_ProudctCommentMsg and broadcast under
	 * an action specific to the event. Only the five listed types create an Intent.
	 */
	public void s2c_productCommentSystemMsg(S2C_ProductCommentSystemMsg _pdu) {
		Intent intent = null;
		String content = null;
		switch (_pdu.type) {
		case S2C_ProductCommentSystemMsg.TYPE_GIVE_UP:
			content = LorsatoApp.getInstance().getApplicationContext()
					.getString(R.string.comment_give_up);
			intent = new Intent("comment_give_up");
			break;
		case S2C_ProductCommentSystemMsg.TYPE_NEW_DEAL:
			content = String
					.format(LorsatoApp.getInstance().getApplicationContext()
							.getString(R.string.comment_new_deal), _pdu.series);
			intent = new Intent("comment_new_deal");
			break;
		case S2C_ProductCommentSystemMsg.TYPE_PRODUCT_EDIT:
			content = LorsatoApp.getInstance().getApplicationContext()
					.getString(R.string.comment_product_edit);
			intent = new Intent("comment_product_modify");
			break;
		case S2C_ProductCommentSystemMsg.TYPE_CLOSED_SUCCESS:
			content = String
					.format(LorsatoApp.getInstance().getApplicationContext()
							.getString(R.string.comment_closed_success),
							_pdu.series);
			intent = new Intent("comment_closed_success");
			break;
		case S2C_ProductCommentSystemMsg.TYPE_CLOSED_FAILED: {
			// A closed-failed event first removes the current user's deal member row for the
			// product's deal, if a deal is stored for that product.
			DealModel dealModel = DealDao.queryDealByProductId(_pdu.productId);
			if (dealModel != null) {
				DealMemberDao.deleteDealMember(dealModel.getDealId(),
						LorsatoApp.getInstance().getRoot().getMe().accountId);
			}
			content = String
					.format(LorsatoApp.getInstance().getApplicationContext()
							.getString(R.string.comment_closed_failed),
							_pdu.series);
			intent = new Intent("comment_closed_failed");
			break;
		}
		default:
			break;
		}

		// Built with the product id, the current time and the resolved text, then flagged as a
		// system message on the next line.
		ProductCommentModel commentModel = new ProductCommentModel(0L,
				_pdu.productId, 0L, System.currentTimeMillis(),
				(byte) 0, content, null, null, 0);
		commentModel.setSystemMsg(true);

		// Unlike user comments, system messages alert whenever the app is in the foreground,
		// whatever their type.
		if (LorsatoApp.getInstance().isOnForeground()) {
			notifyComment(commentModel);
		}

		ProductModel productModel = new ProductModel();
		productModel.setProductId(_pdu.productId);
		productModel.setCaptainId(_pdu.captainId);
		productModel.setTitle(_pdu.title);
		if (ProductDao.queryProductById(_pdu.productId) == null) {
			ProductDao.insertProduct(productModel);
		}

		DealModel dealModel = new DealModel();
		dealModel.setDealId(_pdu.dealId);
		dealModel.setProductId(_pdu.productId);
		dealModel.setStatus(_pdu.status);
		dealModel.setSeries(_pdu.series);
		if (DealDao.queryDealByDealId(_pdu.dealId) == null) {
			DealDao.insertDeal(dealModel);
		}

		ProductMemberModel productMemberModel = new ProductMemberModel();
		long accountId = LorsatoApp.getInstance().getRoot().getMe().accountId;
		productMemberModel.setProductId(_pdu.productId);
		productMemberModel.setAccountId(accountId);
		productMemberModel.setActive(true);
		if (ProductMemberDao.queryProductMemberByProductIdAndAccountId(
				_pdu.productId, accountId) == null) {
			ProductMemberDao.insertProductMember(productMemberModel);
		}

		// Inserted without an existence check, so each system event adds a new comment row.
		ProductCommentAllDao.insertComment(commentModel);

		ProductDao.updateEnabledByProductId(_pdu.productId, false);

		intent.putExtra("product_id", _pdu.productId);
		intent.putExtra("comment_model", commentModel);

		LorsatoApp.getInstance().getApplicationContext().sendBroadcast(intent);
	}

	/**
	 * Stores the group links and broadcasts product_group_list_success with no extras.
	 */
	public void s2c_ProductRelatedGroupList(S2C_ProductRelatedGroupList _pdu) {
		saveProductGroupData(_pdu.productGroupList);

		Intent intent = new Intent("product_group_list_success");
		LorsatoApp.getInstance().getApplicationContext().sendBroadcast(intent);
	}

	private void saveProductGroupData(
			ArrayList<ProductGroupModel> productGroupList) {
		// Null entries are skipped. Each link is matched on its row id and inserted or updated.
		for (ProductGroupModel productGroupModel : productGroupList) {
			if (productGroupModel != null) {
				if (ProductGroupDao.queryProductGroupById(productGroupModel
						.getId()) == null) {
					ProductGroupDao.insertProductGroup(productGroupModel);
				} else {
					ProductGroupDao.updateProductGroupById(productGroupModel);
				}
			}

		}

	}

	/**
	 * Writes the new total first. Only a positive total replaces the cached home products, so a
	 * total of 0 stores the count 0 and keeps the previous list.
	 */
	public void s2c_homeProuctData(S2C_HomeProductData _pdu) {
		HomeDao.updateValue(MainGlobal.HOME_TYPE_PRODUCT, _pdu.totalSize); // 最新的产品总数

		// Deleting before inserting makes the cache hold exactly the products in this message.
		if (_pdu.totalSize > 0) {
			HomeProductDao.deleteHomeProduct();

			for (HomeProductModel homeProductModel : _pdu.homeProductModels) {
				HomeProductDao.insertHomeProduct(homeProductModel);
			}
		}

		Intent intent = new Intent("action_home_product_data");
		LorsatoApp.getInstance().getApplicationContext().sendBroadcast(intent);
	}

	/**
	 * The status inside payReqModel, not a result field, decides the outcome, and only success
	 * carries the model.
	 */
	public void s2c_productWXPrepayId(S2C_ProductWXPrePayId _pdu) {
		Intent intent = new Intent();
		if (_pdu.payReqModel.getStatus() == 1) {
			intent.setAction("action_deal_get_wx_prepay_id_success");
			intent.putExtra("wx_prepay_id", _pdu.payReqModel);
		} else {
			intent.setAction("action_deal_get_wx_prepay_id_failed");
		}
		LorsatoApp.getInstance().getApplicationContext().sendBroadcast(intent);
	}

	/**
	 * Always broadcasts the success action; the payment outcome itself travels in wx_pay_result.
	 */
	public void s2c_productWXOrderQuery(S2C_ProductWXOrderQuery _pdu) {
		Intent intent = new Intent("action_deal_get_wx_pay_success");
		intent.putExtra("wx_pay_result", _pdu.status);

		LorsatoApp.getInstance().getApplicationContext().sendBroadcast(intent);
	}

	/**
	 * On success the Alipay order string goes out under pay_key, the same key s2c_ProductPayKey
	 * uses.
	 */
	public void s2c_aliPayOrderInfo(S2C_ProductAliPayOrderInfo _pdu) {
		Intent intent;
		if (_pdu.result == 1) {
			intent = new Intent("action_product_alipay_order_info_success");
			intent.putExtra("pay_key", _pdu.orderInfo);
		} else {
			intent = new Intent("action_product_alipay_order_info_failed");
		}

		LorsatoApp.getInstance().getApplicationContext().sendBroadcast(intent);
	}
}
