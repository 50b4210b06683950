/*
 * Builds each server endpoint URL by appending a fixed path to Const.BASE_URL, and holds the text
 * that marks a successful reply.
 */
package com.elrera.haguang.config;

import com.elrera.haguang.Const.Const;

public final class InterfaceConfig {
	/**
	 * The literal "yes"; a reply checked against it must match this exact text, case included.
	 */
	public static final String SUCCESS = "yes";
	
	/**
	 * Each call concatenates afresh, so the URL reflects whatever Const.BASE_URL holds at that
	 * moment.
	 */
	public static String getMsg() {
		return Const.BASE_URL + "/sendmsg_if.do";
	}
	
	public static String getUserInfo() {
		return Const.BASE_URL + "/get_userinfo_if.do";
	}
	
	/**
	 * Despite its name, this returns the change_phonemail_if.do path; the head image path comes
	 * from getChangeHeadimg.
	 */
	public static String getUpdataPhoto() {
		return Const.BASE_URL + "/change_phonemail_if.do";
	}
	
	public static String getUpdataNickName() {
		return Const.BASE_URL + "/modify_nickname_if.do";
	}
	
	public static String getCartsList() {
		return Const.BASE_URL + "/get_cartslist_if.do";
	}
	
	/**
	 * Only returns a URL, as every method here does; no request is sent.
	 */
	public static String deleteCartsItem() {
		return Const.BASE_URL + "/delete_carts_if.do";
	}
	
	public static String getSpecialPackagesList() {
		return Const.BASE_URL + "/getGoodsSetList_if.do";
	}
	
	public static String setReserveTime() {
		return Const.BASE_URL + "/store_pickup_if.do";
	}
	
	public static String getAddressList() {
		return Const.BASE_URL + "/getAddressList_if.do";
	}
	
	public static String setDeleteAddress() {
		return Const.BASE_URL + "/address_delete_if.do";
	}
	
	public static String getInsertAddress() {
		return Const.BASE_URL + "/insert_address_if.do";
	} 
	
	public static String getEditAddress() {
		return Const.BASE_URL + "/update_address_if.do";
	}
	
	public static String getCityList() {
		return Const.BASE_URL + "/getLocationList_if.do";
	}
	
	public static String getCollectionsList() {
		return Const.BASE_URL + "/getCollections_if.do";
	}
	
	public static String getShareList() {
		return Const.BASE_URL + "/get_share_if.do";
	}
	
	/**
	 * Returns the goods_collect_if.do path; the deletion lives only in the method name, not in the
	 * path.
	 */
	public static String getDeleteCollection() {
		return Const.BASE_URL + "/goods_collect_if.do";
	}
	public static String getOrdersList(){
		return Const.BASE_URL + "/orders_list_if.do";
	}
	public static String deleteOrders(){
		return Const.BASE_URL + "/orders_cancel_if.do";
	}

	/**
	 * Unlike every other path here, this one has no _if suffix, so it must not be brought into
	 * line with the rest when editing.
	 */
	public static String getOrders_buycart(){
		return Const.BASE_URL + "/orders_buycart.do";
	}
	public static String getOrdersDetail(){
		return Const.BASE_URL + "/orders_detail_if.do";
	}
	public static String getChangeSex(){
		return Const.BASE_URL + "/change_sex_if.do";
	}
	public static String getChangeHeadimg(){
		return Const.BASE_URL + "/change_headimg_if.do";
	}
	public static String getOrdersChangeAddr(){
		return Const.BASE_URL + "/orders_change_addr_if.do";
	}
	public static String getAddressDefault(){
		return Const.BASE_URL + "/address_default_if.do";
	}
	public static String getChangeCartsAmount(){
		return Const.BASE_URL + "/change_carts_amount_if.do";
	}
	public static String getQuestions(){
		return Const.BASE_URL + "/get_questions_if.do";
	}
	public static String deleteQuestion(){
		return Const.BASE_URL + "/delete_question_if.do";
	}
	public static String getAddReply(){
		return Const.BASE_URL + "/addReply_if.do";
	}
	public static String getHelp(){
		return Const.BASE_URL + "/get_help_if.do";
	}
	public static String getUserProtocol(){
		return Const.BASE_URL + "/get_user_protocol_if.do";
	}
}
