/*
 * Builds and sends every request the app makes to its back-end service, returning the raw response
 * text, or in saveProductLineServices a SaveServicesResponse, to the caller. Each public method
 * creates a fresh QueryString, sets a "cmd" value from the constants below plus its own arguments,
 * and most then hand it to the private post overloads. Those overloads append the protocol version
 * and the session's user id, branch id and token read from App.current() at call time, then
 * delegate to HttpUtils. checkConnection, tryAuth and printDocument skip that step and call
 * HttpUtils directly, so they need no logged-in user or selected branch. Every other method
 * requires App.current() to already hold a user and a branch.
 */
package com.pelrero.websales.app.core.utils;

import android.text.TextUtils;

import com.pelrero.websales.app.core.App;
import com.pelrero.websales.app.core.QueryString;
import com.pelrero.websales.app.core.notepad.RecordType;
import com.pelrero.websales.app.core.sale.DocumentType;
import com.pelrero.websales.app.core.sale.Filters.DocumentsFilters;
import com.pelrero.websales.app.core.sale.GoodsAvailability;
import com.pelrero.websales.app.core.views.INomenclature;
import com.pelrero.websales.app.core.views.PricetagsSendData;
import com.pelrero.websales.app.core.views.ServiceSimple;
import com.pelrero.websales.app.core.views.documents.InventoryLine;
import com.pelrero.websales.app.core.views.response.SaveServicesResponse;

import java.net.URL;
import java.util.List;

/**
 * Holds no instance or static mutable state; all per-call context comes from method arguments and
 * App.current(), so the methods can be called in any order and share nothing between requests.
 */
public final class ServerQuery {

    /**
     * Each constant is the exact "cmd" value the server receives; changing a string here changes
     * the wire protocol, not just a label.
     */
    private static final String CMD_CHECK_CONNECTION = "CHECK_CONNECTION";
    private static final String CMD_TRY_AUTH = "TRY_AUTH";
    private static final String CMD_CHECK_AUTH = "CHECK_AUTH";
    private static final String CMD_GET_PRODUCT_RESERVES = "GET_PRODUCT_RESERVES";
    private static final String CMD_EDIT_INVOICE = "EDIT_INVOICE";
    private static final String CMD_CLOSE_INVOICE = "CLOSE_INVOICE";
    private static final String CMD_GET_ROOT_CATEGORIES = "GET_ROOT_CATEGORIES";
    private static final String CMD_GET_NOMENCLATURES = "GET_NOMENCLATURES";
    private static final String CMD_GET_MARKDOWN_CATEGORIES = "GET_MARKDOWN_CATEGORIES";
    private static final String CMD_GET_MARKDOWN_NOMENCLATURES = "GET_MARKDOWN_NOMENCLATURES";
    /**
     * The value sent is SEARCH_PRODUCT, which searchProduct uses.
     */
    private static final String CMD_NOMENCLATURES_SEARCH = "SEARCH_PRODUCT";
    private static final String CMD_GET_PRODUCT_DETAIL = "GET_PRODUCT_DETAIL";
    private static final String CMD_GET_SERVICE_CENTERS = "GET_SERVICE_CENTERS";
    private static final String CMD_GET_DOCUMENTS = "GET_DOCUMENTS";
    private static final String CMD_GET_COUNT_DOCUMENTS = "GET_COUNT_DOCUMENTS";
    private static final String CMD_GET_DOCUMENT_BY_ID = "GET_DOCUMENT_BY_ID";
    private static final String CMD_SAVE_PRODUCT_LINE = "SAVE_PRODUCT_LINE";
    private static final String CMD_GET_INVENTORY_DOCUMENTS = "GET_INVENTORY_DOCUMENTS";
    private static final String CMD_GET_INVENTORY_DOCUMENT = "GET_INVENTORY_DOCUMENT";
    private static final String CMD_SAVE_INVENTORY_LINES = "SAVE_INVENTORY_LINES";
    private static final String CMD_GET_PRINTERS_BY_BRANCH_ID = "GET_PRINTERS_BY_BRANCH_ID";
    private static final String CMD_DETACH_BUYER = "DETACH_BUYER";
    private static final String CMD_ATTACH_BUYER = "ATTACH_BUYER";
    private static final String CMD_SAVE_COMMENT = "SAVE_COMMENT";
    private static final String CMD_GET_SERIAL_NUMBERS = "GET_SERIAL_NUMBERS";
    private static final String CMD_SAVE_SERIAL_NUMBERS = "SAVE_SERIAL_NUMBERS";
    /**
     * The value sent is GET_COMPARE_PRODUCTS, which getCompare uses.
     */
    private static final String CMD_GET_COMPARE = "GET_COMPARE_PRODUCTS";
    private static final String CMD_BUY_PRODUCT = "BUY_PRODUCT";
    private static final String CMD_GIVE_PRODUCT = "GIVE_PRODUCT";
    private static final String CMD_CONVERT_BASKET_TO_INVOICE = "CONVERT_BASKET_TO_INVOICE";
    private static final String CMD_CLEAR_BASKET = "CLEAR_BASKET";
    private static final String CMD_DELETE_INVOICE = "DELETE_INVOICE";
    private static final String CMD_GET_ACCESS_BRANCHES = "GET_ACCESS_BRANCHES";
    private static final String CMD_GET_PRODUCT_REMAINS = "GET_PRODUCT_REMAINS";
    private static final String CMD_GET_REGION_REMAINS = "GET_REGION_REMAINS";
    private static final String CMD_APPLY_SUPER_INSTALLMENT = "APPLY_SUPER_INSTALLMENT";
    private static final String CMD_RESTORE_PRICE = "RESTORE_PRICE";
    private static final String CMD_SEARCH_CONTRACTOR = "SEARCH_CONTRACTOR";
    private static final String CMD_SAVE_CONTRACTOR = "SAVE_CONTRACTOR";
    private static final String CMD_REMOVE_PRODUCT = "REMOVE_PRODUCT";
    private static final String CMD_GET_EXTENDED_CATEGORY_FILTERS = "GET_EXTENDED_CATEGORY_FILTERS";
    private static final String CMD_GET_RELATED_GOODS = "GET_RELATED_GOODS";
    private static final String CMD_GET_PHOTOS = "GET_PHOTOS";
    private static final String CMD_GET_REVIEWS = "GET_REVIEWS";
    private static final String CMD_GET_COMMENTS = "GET_COMMENTS";
    private static final String CMD_SEARCH_INVENTORY_PRODUCTS = "SEARCH_INVENTORY_PRODUCTS";
    private static final String CMD_GET_PRODUCTS_BY_KIND = "GET_PRODUCTS_BY_KIND";
    private static final String CMD_GET_REPORT_RECIPIENTS = "GET_REPORT_RECIPIENTS";
    private static final String CMD_SEARCH_RECIPIENTS = "SEARCH_RECIPIENTS";
    private static final String CMD_LOAD_DOCUMENTS_BY_NUMBER = "LOAD_DOCUMENTS_BY_NUMBER";
    private static final String CMD_GET_NEW_MESSAGES = "GET_NEW_MESSAGES";
    private static final String CMD_GET_PRODUCT_MOVEMENT = "GET_PRODUCT_MOVEMENT";
    private static final String CMD_GET_MARKDOWN_PRODUCT_MOVEMENT = "GET_MARKDOWN_PRODUCT_MOVEMENT";
    private static final String CMD_SEND_REPORT = "SEND_REPORT";
    private static final String CMD_GET_POLICY_TEXT = "GET_POLICY_TEXT";

    /**
     * Commands used by isInternetSale, checkInternetSaleCode and sendInternetSaleCode, each keyed
     * by a document id.
     */
    private static final String CMD_IS_INTERNET_SALE = "IS_INTERNET_SALE";
    private static final String CMD_CHECK_INTERNET_SALE_CODE = "CHECK_INTERNET_SALE_CODE";
    private static final String CMD_SEND_INTERNET_SALE_CODE = "SEND_INTERNET_SALE_CODE";

    /**
     * Commands that fill the document journal's filter lists, plus the notepad message commands
     * used by the folder and message methods further down.
     */
    private static final String CMD_GET_JOURNAL_FILTER_DOCUMENT_TYPES = "GET_JOURNAL_FILTER_DOCUMENT_TYPES";
    private static final String CMD_GET_JOURNAL_FILTER_BRANCHES = "GET_JOURNAL_FILTER_BRANCHES";
    private static final String CMD_GET_JOURNAL_FILTER_AUTHORS = "GET_JOURNAL_FILTER_AUTHORS";
    private static final String CMD_GET_JOURNAL_FILTER_OPERATIONS = "GET_JOURNAL_FILTER_OPERATIONS";
    private static final String CMD_GET_JOURNAL_FILTER_KKM = "GET_JOURNAL_FILTER_KKM";
    private static final String CMD_GET_JOURNAL_FILTER_STATUSES = "GET_JOURNAL_FILTER_STATUSES";
    private static final String CMD_GET_JOURNAL_FILTER_CONTRACTOR_BY_ID = "GET_JOURNAL_FILTER_CONTRACTOR_BY_ID";
    private static final String CMD_CHANGE_FOLDER = "CHANGE_FOLDER";
    private static final String CMD_LOAD_MESSAGE = "LOAD_MESSAGE";
    private static final String CMD_DELETE_MESSAGES = "DELETE_MESSAGES";
    private static final String CMD_EDIT_MESSAGE = "EDIT_MESSAGE";
    private static final String CMD_SAVE_MESSAGE = "SAVE_MESSAGE";

    /**
     * Commands for branch actions, showcase status and price tags.
     */
    private static final String CMD_GET_BRANCH_ACTIONS = "GET_BRANCH_ACTIONS";
    private static final String CMD_GET_BRANCH_ACTION_PRODUCTS = "GET_BRANCH_ACTION_PRODUCTS";
    private static final String CMD_SET_SHOWCASE_STATUS = "SET_SHOWCASE_STATUS";
    private static final String CMD_SAVE_PRICE_TAGS = "SAVE_PRICE_TAGS";

    /**
     * Adds the common fields after the caller's own fields, so every request built through here
     * ends with ver, userId, branchId and token. getUser() and getBranch() are dereferenced
     * without checks, so calling before a user and branch are set throws instead of sending.
     */
    private static String post(QueryString queryString) throws Exception {
        App app = App.current();
        // The same literal 43 is also sent by checkConnection and tryAuth and by the timed
        // overload below; all four must stay equal or requests will report different versions.
        queryString.add("ver", 43);
        // Session values are read fresh on every call, so a user or branch change in App takes
        // effect on the next request without rebuilding anything here.
        queryString.add("userId", app.getUser().getId());
        queryString.add("branchId", app.getBranch().getId());
        queryString.add("token", app.getUser().getToken());
        // The target URL and default timeout are chosen inside HttpUtils; nothing in this class
        // picks them for session requests.
        return HttpUtils.post(queryString);
    }

    /**
     * Same session fields as the overload above, differing only in passing an explicit timeout
     * through; a change to the common fields has to be made in both overloads.
     */
    private static String post(QueryString queryString, int timeOut) throws Exception {
        App app = App.current();
        queryString.add("ver", 43);
        queryString.add("userId", app.getUser().getId());
        queryString.add("branchId", app.getBranch().getId());
        queryString.add("token", app.getUser().getToken());
        return HttpUtils.post(queryString, timeOut);
    }

    /**
     * selectBranchId is the branch being asked about and is sent separately from the session
     * branchId that post appends, so the two can differ.
     */
    public static String getProductMovement(String prodId, String selectBranchId,
            String dateS, String dateE) throws Exception {
        QueryString q = new QueryString();
        q.add("cmd", CMD_GET_PRODUCT_MOVEMENT);
        q.add("prodId", prodId);
        q.add("selectBranchId", selectBranchId);
        q.add("dateS", dateS);
        q.add("dateE", dateE);
        return post(q);
    }

    /**
     * The markdown variant identifies the item only by guid and the date range, without a product
     * id or branch choice.
     */
    public static String getMarkdownProductMovement(String guid,
            String dateS, String dateE) throws Exception {
        QueryString q = new QueryString();
        q.add("cmd", CMD_GET_MARKDOWN_PRODUCT_MOVEMENT);
        q.add("guid", guid);
        q.add("dateS", dateS);
        q.add("dateE", dateE);
        return post(q);
    }

    /**
     * Subject and body are sent as plain fields; body is added before subject, which only affects
     * field order in the request.
     */
    public static String sendReport(String subject, String body) throws Exception {
        QueryString q = new QueryString();
        q.add("cmd", CMD_SEND_REPORT);
        q.add("body", body);
        q.add("subject", subject);
        return post(q);
    }

    /**
     * Both values go through unchanged; the meaning of mode is left to the server.
     */
    public static String loadDocumentsByNumber(String code, String mode) throws Exception {
        QueryString q = new QueryString();
        q.add("cmd", CMD_LOAD_DOCUMENTS_BY_NUMBER);
        q.add("code", code);
        q.add("mode", mode);
        return post(q);
    }

    /**
     * The response text is discarded, so a caller only learns of failure through an exception from
     * post or HttpUtils.
     */
    public static void saveInventoryDocument(List<InventoryLine> inventoryLines,
            String docId) throws Exception {
        QueryString q = new QueryString();
        q.add("cmd", CMD_SAVE_INVENTORY_LINES);
        q.add("docId", docId);
        // The whole list is serialized to one JSON string via JsonUtils and sent as a single
        // "lines" field rather than one field per line.
        q.add("lines", JsonUtils.getJson(inventoryLines).toString());
        post(q);
    }

    /**
     * The whole PricetagsSendData object travels as one JSON string in "data".
     */
    public static String savePriceTagsData(PricetagsSendData data) throws Exception {
        QueryString q = new QueryString();
        q.add("cmd", CMD_SAVE_PRICE_TAGS);
        q.add("data", JsonUtils.getJson(data).toString());
        return post(q);
    }

    /**
     * Sends only the command and the session fields, so the branch whose actions come back is the
     * session branch.
     */
    public static String getBranchActions() throws Exception {
        QueryString q = new QueryString();
        q.add("cmd", CMD_GET_BRANCH_ACTIONS);
        return post(q);
    }

    /**
     * Takes an id as returned in the getBranchActions response and asks for that action's
     * products.
     */
    public static String getBranchActionProducts(String actionId) throws Exception {
        QueryString q = new QueryString();
        q.add("cmd", CMD_GET_BRANCH_ACTION_PRODUCTS);
        q.add("actionId", actionId);
        return post(q);
    }

    /**
     * Reads id, guid and showcase flag from the nomenclature at call time; the flag sent is
     * whatever the object currently holds, so the caller sets it before calling.
     */
    public static String setShowcaseStatus(INomenclature nomenclature) throws Exception {
        QueryString q = new QueryString();
        q.add("cmd", CMD_SET_SHOWCASE_STATUS);
        q.add("productId", nomenclature.getId());
        q.add("guid", nomenclature.getGuid());
        // The boolean is turned into a number: getOnShowcase() true sends sc=1, false sends sc=0.
        q.add("sc", nomenclature.getOnShowcase() ? 1 : 0);
        return post(q);
    }

    /**
     * Targets the given base URL rather than the default one used by post, and adds no user,
     * branch or token fields, so it works before login.
     */
    public static String checkConnection(URL baseServiceURL) throws Exception {
        QueryString q = new QueryString();
        // Version is added before cmd here, the reverse of post, which only changes field order.
        q.add("ver", 43);
        q.add("cmd", CMD_CHECK_CONNECTION);
        // The timeout argument is 1000 * 15 = 15000.
        return HttpUtils.post(baseServiceURL, q, 1000 * 15);
    }

    /**
     * Sends the raw login and password with ver but without userId, branchId or token, so it does
     * not read App's user or branch and can run before any session exists.
     */
    public static String tryAuth(String login, String password) throws Exception {
        QueryString queryString = new QueryString();
        queryString.add("cmd", CMD_TRY_AUTH);
        queryString.add("ver", 43);
        queryString.add("login", login);
        queryString.add("password", password);
        // Uses the single-argument HttpUtils.post, so the URL and timeout are those HttpUtils
        // chooses by default.
        return HttpUtils.post(queryString);
    }

    /**
     * The id is sent under "prodId", matching getProductMovement but not the "productId" key used
     * by most product calls.
     */
    public static String getReserves(String id) throws Exception {
        QueryString queryString = new QueryString();
        queryString.add("cmd", CMD_GET_PRODUCT_RESERVES);
        queryString.add("prodId", id);
        return post(queryString);
    }

    //Get markdown reserves
    public static String getMarkdownReserves(String id, String guid) throws Exception {
        // Uses the same "prodId" key as getReserves and adds the guid to select the markdown item.
        QueryString queryString = new QueryString();
        // The command is a literal here rather than one of the constants above.
        queryString.add("cmd", "GET_MARKDOWN_PRODUCT_RESERVES");
        queryString.add("prodId", id);
        queryString.add("guid", guid);
        return post(queryString);
    }

    /**
     * docType is passed as a raw string, not through DocumentType.getCode(), so the caller must
     * supply the server's code form.
     */
    public static String editInvoice(String docId, String docType) throws Exception {
        QueryString queryString = new QueryString();
        queryString.add("cmd", CMD_EDIT_INVOICE);
        queryString.add("docId", docId);
        queryString.add("docType", docType);
        return post(queryString);
    }

    //Close invoice
    public static String closeInvoice() throws Exception {
        // Carries no document id; the request consists only of the cmd and the session fields post
        // adds.
        QueryString queryString = new QueryString();
        queryString.add("cmd", CMD_CLOSE_INVOICE);
        return post(queryString);
    }

    /**
     * The document is identified by id plus the code of its type, the same pair most
     * document-changing methods below send.
     */
    public static String detachBuyer(String id, DocumentType type) throws Exception {
        QueryString queryString = new QueryString();
        queryString.add("cmd", CMD_DETACH_BUYER);
        queryString.add("docId", id);
        queryString.add("docType", type.getCode());
        return post(queryString);
    }

    /**
     * The buyer is identified by the card value sent under "card".
     */
    public static String attachBuyer(String id, DocumentType type, String buyerCard) throws Exception {
        QueryString queryString = new QueryString();
        queryString.add("cmd", CMD_ATTACH_BUYER);
        queryString.add("docId", id);
        queryString.add("docType", type.getCode());
        queryString.add("card", buyerCard);
        return post(queryString);
    }

    /**
     * With no fields of its own, this only tests whether the session fields that post appends are
     * still accepted.
     */
    public static String checkAuth() throws Exception {
        QueryString queryString = new QueryString();
        queryString.add("cmd", CMD_CHECK_AUTH);
        return post(queryString);
    }

    /**
     * The user's input goes under "code" and is scoped to one inventory document by docId.
     */
    public static String searchInventoryProducts(String docId, String input) throws Exception {
        QueryString queryString = new QueryString();
        queryString.add("cmd", CMD_SEARCH_INVENTORY_PRODUCTS);
        queryString.add("code", input);
        queryString.add("docId", docId);
        return post(queryString);
    }

    /**
     * Sends only the command and session fields.
     */
    public static String getRootCategories() throws Exception {
        QueryString queryString = new QueryString();
        queryString.add("cmd", CMD_GET_ROOT_CATEGORIES);
        return post(queryString);
    }

    /**
     * All six filter values are always sent, including filter even when empty, because none of
     * them is guarded.
     */
    public static String getNomenclatures(String categoryId, GoodsAvailability goodsAvailability, boolean onlyWithPrice,
            int minPrice, int maxPrice, String filter) throws Exception {
        QueryString queryString = new QueryString();
        queryString.add("cmd", CMD_GET_NOMENCLATURES);
        queryString.add("categoryId", categoryId);
        // GoodsAvailability is sent as its code under the "onWarehouse" key.
        queryString.add("onWarehouse", goodsAvailability.getCode());
        // The boolean is passed to QueryString.add directly, unlike setShowcaseStatus which
        // converts its flag to 1 or 0; its text form depends on QueryString.
        queryString.add("hasPrice", onlyWithPrice);
        queryString.add("minPrice", minPrice);
        queryString.add("maxPrice", maxPrice);
        queryString.add("filter", filter);
        return post(queryString);
    }

    //Get markdown categories
    public static String getMarkDownCategories(String categoryId) throws Exception {
        QueryString queryString = new QueryString();
        queryString.add("cmd", CMD_GET_MARKDOWN_CATEGORIES);
        queryString.add("categoryId", categoryId);
        return post(queryString);
    }

    //Get markdown nomenclatures
    public static String getMarkDownNomenclatures(String categoryId, String characteristicId) throws Exception {
        // Both ids are always sent; characteristicId is not guarded for null or empty.
        QueryString queryString = new QueryString();
        queryString.add("cmd", CMD_GET_MARKDOWN_NOMENCLATURES);
        queryString.add("categoryId", categoryId);
        queryString.add("characteristicId", characteristicId);
        return post(queryString);
    }

    /**
     * Returns the extra filter definitions for one category, sent by categoryId alone.
     */
    public static String getExtendedFilters(String categoryId) throws Exception {
        QueryString queryString = new QueryString();
        queryString.add("cmd", CMD_GET_EXTENDED_CATEGORY_FILTERS);
        queryString.add("categoryId", categoryId);
        return post(queryString);
    }

    /**
     * start and end bound the slice of results; the caller's branchId is sent as "source", while
     * the session branch still goes separately as "branchId".
     */
    public static String searchProduct(String input, String branchId,
                                       int start, int end) throws Exception {
        QueryString queryString = new QueryString();
        queryString.add("cmd", CMD_NOMENCLATURES_SEARCH);
        queryString.add("input", input);
        queryString.add("source", branchId);
        queryString.add("start", start);
        queryString.add("end", end);
        return post(queryString);
    }

    /**
     * The product id is always sent; serviceVerId is optional and goes under "guid".
     */
    public static String getProductDetail(String id, String serviceVerId) throws Exception {
        QueryString queryString = new QueryString();
        queryString.add("cmd", CMD_GET_PRODUCT_DETAIL);
        queryString.add("productId", id);
        // TextUtils.isEmpty is true for null and for a zero-length string, so for example
        // serviceVerId null sends productId only, while "x" also sends guid=x.
        if (!TextUtils.isEmpty(serviceVerId))
            queryString.add("guid", serviceVerId);
        return post(queryString);
    }

    /**
     * Sends a single productId.
     */
    public static String getServiceCenters(String productId) throws Exception {
        QueryString queryString = new QueryString();
        queryString.add("cmd", CMD_GET_SERVICE_CENTERS);
        queryString.add("productId", productId);
        return post(queryString);
    }

    /**
     * input and source are sent unchanged under their own names.
     */
    public static String getProductsByKind(String input, String source) throws Exception {
        QueryString q = new QueryString();
        q.add("cmd", CMD_GET_PRODUCTS_BY_KIND);
        q.add("input", input);
        q.add("source", source);
        return post(q);
    }

    /**
     * docId with the type code locates the document, productId and qty describe what is added, and
     * serviceVersionId is optional.
     */
    public static String buyProduct(String docId, DocumentType docType,
                                    String productId, int qty, String serviceVersionId) throws Exception {
        QueryString queryString = new QueryString();
        queryString.add("cmd", CMD_BUY_PRODUCT);
        queryString.add("docId", docId);
        queryString.add("docType", docType.getCode());
        queryString.add("productId", productId);
        queryString.add("qty", qty);
        // The guid field is added only for a non-empty serviceVersionId, the same rule
        // getProductDetail and removeProduct follow.
        if (!TextUtils.isEmpty(serviceVersionId))
            queryString.add("guid", serviceVersionId);
        return post(queryString);
    }

    /**
     * Mirrors buyProduct without a quantity; the guid, when present, picks which version of the
     * product line to remove.
     */
    public static String removeProduct(String docId, DocumentType docType,
                                       String productId, String guid) throws Exception {
        QueryString queryString = new QueryString();
        queryString.add("cmd", CMD_REMOVE_PRODUCT);
        queryString.add("docId", docId);
        queryString.add("docType", docType.getCode());
        queryString.add("productId", productId);
        // Empty or null guid leaves the field out entirely rather than sending an empty value.
        if (!TextUtils.isEmpty(guid))
            queryString.add("guid", guid);
        return post(queryString);
    }

    //Filtered documents
    public static String getDocuments(DocumentsFilters filters) throws Exception {
        // The filters object supplies both the encoded filter text and its filter type.
        QueryString queryString = new QueryString();
        queryString.add("cmd", CMD_GET_DOCUMENTS);
        // toQueryString() produces one string that travels as the single "filter" field.
        queryString.add("filter", filters.toQueryString());
        queryString.add("filterType", filters.getFilterType());
        return post(queryString);
    }

    /**
     * Sends exactly the same filter and filterType fields as getDocuments, differing only in cmd,
     * so the count and the list describe the same filter.
     */
    public static String getCountDocuments(DocumentsFilters filters) throws Exception {
        QueryString queryString = new QueryString();
        queryString.add("cmd", CMD_GET_COUNT_DOCUMENTS);
        queryString.add("filter", filters.toQueryString());
        queryString.add("filterType", filters.getFilterType());
        return post(queryString);
    }

    /**
     * Sends only the command and session fields.
     */
    public static String getJournalFilterDocTypes() throws Exception {
        QueryString queryString = new QueryString();
        queryString.add("cmd", CMD_GET_JOURNAL_FILTER_DOCUMENT_TYPES);
        return post(queryString);
    }

    /**
     * Sends only the command and session fields.
     */
    public static String getJournalFilterBranches() throws Exception {
        QueryString queryString = new QueryString();
        queryString.add("cmd", CMD_GET_JOURNAL_FILTER_BRANCHES);
        return post(queryString);
    }

    //Get authors list
    public static String getJournalFilterAuthors(String selectedBranchId) throws Exception {
        // selectedBranchId is the branch chosen in the filter and goes alongside the session
        // branchId from post.
        QueryString queryString = new QueryString();
        queryString.add("cmd", CMD_GET_JOURNAL_FILTER_AUTHORS);
        queryString.add("selectedBranchId", selectedBranchId);
        return post(queryString);
    }

    /**
     * The whole docTypes string goes under the single key "docType"; any list inside it is passed
     * through as one value.
     */
    public static String getJournalFilterOperations(String docTypes) throws Exception {
        QueryString queryString = new QueryString();
        queryString.add("cmd", CMD_GET_JOURNAL_FILTER_OPERATIONS);
        queryString.add("docType", docTypes);
        return post(queryString);
    }

    /**
     * Like getJournalFilterAuthors, scoped by the branch chosen in the filter rather than the
     * session branch.
     */
    public static String getJournalFilterKKM(String selectedBranchId) throws Exception {
        QueryString queryString = new QueryString();
        queryString.add("cmd", CMD_GET_JOURNAL_FILTER_KKM);
        queryString.add("selectedBranchId", selectedBranchId);
        return post(queryString);
    }


    /**
     * Sends only the command and session fields.
     */
    public static String getJournalFilterStatuses() throws Exception {
        QueryString queryString = new QueryString();
        queryString.add("cmd", CMD_GET_JOURNAL_FILTER_STATUSES);
        return post(queryString);
    }

    /**
     * The id is sent under the key "contractorId".
     */
    public static String getJournalFilterContragent(String contragentId) throws Exception {
        QueryString queryString = new QueryString();
        queryString.add("cmd", CMD_GET_JOURNAL_FILTER_CONTRACTOR_BY_ID);
        queryString.add("contractorId", contragentId);
        return post(queryString);
    }

    /**
     * The document type travels as DocumentType.getCode(), so the same id with a different type is
     * a different request.
     */
    public static String getDocument(String docId, DocumentType docType) throws Exception {
        QueryString queryString = new QueryString();
        queryString.add("cmd", CMD_GET_DOCUMENT_BY_ID);
        queryString.add("docId", docId);
        queryString.add("docType", docType.getCode());
        return post(queryString);
    }

    /**
     * Delegates field building to buildProductLineQuery so this and saveProductLineServices send
     * the same base fields.
     */
    public static String saveProductLine(String docId, DocumentType docType,
            String productId, int line, int qty) throws Exception {
        QueryString queryString = buildProductLineQuery(docId, docType, productId, line, qty);
        return post(queryString);
    }

    /**
     * Builds without sending and without session fields; callers must pass the result through
     * post, which adds ver, userId, branchId and token.
     */
    private static QueryString buildProductLineQuery(String docId, DocumentType docType,
            String productId, int line, int qty) {
        QueryString queryString = new QueryString();
        queryString.add("cmd", CMD_SAVE_PRODUCT_LINE);
        queryString.add("docId", docId);
        queryString.add("docType", docType.getCode());
        queryString.add("productId", productId);
        queryString.add("line", line);
        queryString.add("qty", qty);
        return queryString;
    }

    /**
     * Reuses the product-line request and adds the service list, so the server receives one
     * SAVE_PRODUCT_LINE command carrying both the line and its services.
     */
    public static SaveServicesResponse saveProductLineServices(String docId, DocumentType docType,
                                                               String productId, int line, List<ServiceSimple> simpleServices)
            throws Exception {
        // The quantity is fixed at 0 here; the line number, not a quantity, identifies the line
        // whose services are saved.
        QueryString queryString = buildProductLineQuery(docId, docType, productId, line, 0);
        // The service list is serialized to one JSON string under "compositeServices", added after
        // the base fields.
        queryString.add("compositeServices", JsonUtils.getJson(simpleServices).toString());
        // Unlike the other methods, the response is wrapped in SaveServicesResponse instead of
        // being returned as raw text.
        return new SaveServicesResponse(post(queryString));
    }

    /**
     * The search text is sent as "docNumber".
     */
    public static String getInventoryDocuments(String input) throws Exception {
        QueryString queryString = new QueryString();
        queryString.add("cmd", CMD_GET_INVENTORY_DOCUMENTS);
        queryString.add("docNumber", input);
        return post(queryString);
    }

    /**
     * Here the argument is a document id, sent as "docId", unlike getInventoryDocuments where it
     * is a number.
     */
    public static String getInventoryDocument(String input) throws Exception {
        QueryString queryString = new QueryString();
        queryString.add("cmd", CMD_GET_INVENTORY_DOCUMENT);
        queryString.add("docId", input);
        return post(queryString);
    }

    /**
     * No branch argument is sent; the branch comes only from the session branchId appended by
     * post.
     */
    public static String getPrinters() throws Exception {
        QueryString queryString = new QueryString();
        queryString.add("cmd", CMD_GET_PRINTERS_BY_BRANCH_ID);
        return post(queryString);
    }

    /**
     * This goes to a separate print server as a GET, not through post(). It carries no cmd, ver or
     * session fields; the token is sent explicitly as "t". The timeout argument is 1000 * 30 =
     * 30000. The response body is returned unchanged.
     */
    public static String printDocument(final URL printServer, String url, final String token)
            throws Exception {
        QueryString queryString = new QueryString();
        queryString.add("url", url);
        queryString.add("t", token);
        return HttpUtils.get(printServer, queryString, 1000 * 30);
    }

    /**
     * The comment text is sent under the short key "comm".
     */
    public static String saveComment(String docId, DocumentType docType, String comment)
            throws Exception {
        QueryString queryString = new QueryString();
        queryString.add("cmd", CMD_SAVE_COMMENT);
        queryString.add("docId", docId);
        queryString.add("docType", docType.getCode());
        queryString.add("comm", comment);
        return post(queryString);
    }

    /**
     * Sends only the document id and type code.
     */
    public static String giveProduct(String docId, DocumentType docType) throws Exception {
        QueryString queryString = new QueryString();
        queryString.add("cmd", CMD_GIVE_PRODUCT);
        queryString.add("docId", docId);
        queryString.add("docType", docType.getCode());
        return post(queryString);
    }

    /**
     * docType is a raw string here, as in editInvoice and deleteInvoice, not a DocumentType code.
     */
    public static String convertBasketToInvoice(String id, String type) throws Exception {
        QueryString queryString = new QueryString();
        queryString.add("cmd", CMD_CONVERT_BASKET_TO_INVOICE);
        queryString.add("docId", id);
        queryString.add("docType", type);
        // The only call through the timed post overload; it passes 1000 * 30 = 30000 as the
        // timeout, while other session requests use HttpUtils' default.
        return post(queryString, 1000 * 30);
    }

    /**
     * Sends only the document id and type code.
     */
    public static String clearBasket(String docId, DocumentType docType) throws Exception {
        QueryString queryString = new QueryString();
        queryString.add("cmd", CMD_CLEAR_BASKET);
        queryString.add("docId", docId);
        queryString.add("docType", docType.getCode());
        return post(queryString);
    }

    /**
     * All codes are sent as one pre-joined string under "ids"; any separator is the caller's
     * choice.
     */
    public static String getCompare(String codes) throws Exception {
        QueryString queryString = new QueryString();
        queryString.add("cmd", CMD_GET_COMPARE);
        queryString.add("ids", codes);
        return post(queryString);
    }

    /**
     * The id travels under "docs", and readOnly is sent under "giveProduct", so the key names do
     * not match the parameter names.
     */
    public static String getSerialNumbers(String docId, boolean readOnly) throws Exception {
        QueryString queryString = new QueryString();
        queryString.add("cmd", CMD_GET_SERIAL_NUMBERS);
        queryString.add("docs", docId);
        queryString.add("giveProduct", readOnly);
        return post(queryString);
    }

    /**
     * The serial data is passed through as one prepared string under "serials_data".
     */
    public static String saveSerialNumbers(String data) throws Exception {
        QueryString queryString = new QueryString();
        queryString.add("cmd", CMD_SAVE_SERIAL_NUMBERS);
        queryString.add("serials_data", data);
        // serials_phone is always sent, always with an empty string as its value.
        queryString.add("serials_phone", "");
        return post(queryString);
    }

    /**
     * The userId argument is added here, and post then adds the session user's id under the same
     * key, so the request carries "userId" twice; how that is encoded is up to QueryString.
     */
    public static String getAccessBranches(String userId) throws Exception {
        QueryString queryString = new QueryString();
        queryString.add("cmd", CMD_GET_ACCESS_BRANCHES);
        queryString.add("userId", userId);
        return post(queryString);
    }

    /**
     * docType is a raw string, not a DocumentType code.
     */
    public static String deleteInvoice(String docId, String docType) throws Exception {
        QueryString queryString = new QueryString();
        queryString.add("cmd", CMD_DELETE_INVOICE);
        queryString.add("docId", docId);
        queryString.add("docType", docType);
        return post(queryString);
    }

    /**
     * Sends a single productId.
     */
    public static String getProductRemains(String id) throws Exception {
        QueryString queryString = new QueryString();
        queryString.add("cmd", CMD_GET_PRODUCT_REMAINS);
        queryString.add("productId", id);
        return post(queryString);
    }

    /**
     * Sends a single productId with the region command, the same shape as getProductRemains.
     */
    public static String getRegionRemains(String id) throws Exception {
        QueryString queryString = new QueryString();
        queryString.add("cmd", CMD_GET_REGION_REMAINS);
        queryString.add("productId", id);
        return post(queryString);
    }

    /**
     * Sends only the document id and type code.
     */
    public static String applySuperInstallment(String docId, DocumentType docType) throws Exception {
        QueryString queryString = new QueryString();
        queryString.add("cmd", CMD_APPLY_SUPER_INSTALLMENT);
        queryString.add("docId", docId);
        queryString.add("docType", docType.getCode());
        return post(queryString);
    }

    /**
     * Sends only the document id and type code, the same shape as applySuperInstallment.
     */
    public static String restorePrice(String docId, DocumentType docType) throws Exception {
        QueryString queryString = new QueryString();
        queryString.add("cmd", CMD_RESTORE_PRICE);
        queryString.add("docId", docId);
        queryString.add("docType", docType.getCode());
        return post(queryString);
    }

    /**
     * limit is sent as given; a value such as 20 asks the server for at most that many matches.
     */
    public static String searchContractor(String input, int limit) throws Exception {
        QueryString queryString = new QueryString();
        queryString.add("cmd", CMD_SEARCH_CONTRACTOR);
        queryString.add("input", input);
        queryString.add("limit", limit);
        return post(queryString);
    }

    /**
     * The chosen contractor goes under the short key "contrId".
     */
    public static String saveContractor(String docId, DocumentType docType, String contractorId)
            throws Exception {
        QueryString queryString = new QueryString();
        queryString.add("cmd", CMD_SAVE_CONTRACTOR);
        queryString.add("docId", docId);
        queryString.add("docType", docType.getCode());
        queryString.add("contrId", contractorId);
        return post(queryString);
    }

    /**
     * categoryId is sent under the key "kindId".
     */
    public static String getRelatedGoods(String id, String categoryId) throws Exception {
        QueryString queryString = new QueryString();
        queryString.add("cmd", CMD_GET_RELATED_GOODS);
        queryString.add("productId", id);
        queryString.add("kindId", categoryId);
        return post(queryString);
    }

    /**
     * Sends the product id with the photos command.
     */
    public static String getImages(String productId) throws Exception {
        QueryString queryString = new QueryString();
        queryString.add("cmd", CMD_GET_PHOTOS);
        queryString.add("productId", productId);
        return post(queryString);
    }

    /**
     * Sends the product id with the reviews command.
     */
    public static String getReviews(String productId) throws Exception {
        QueryString queryString = new QueryString();
        queryString.add("cmd", CMD_GET_REVIEWS);
        queryString.add("productId", productId);
        return post(queryString);
    }

    /**
     * Sends the product id with the comments command; the three product lookups here differ only
     * in cmd.
     */
    public static String getComments(String productId) throws Exception {
        QueryString queryString = new QueryString();
        queryString.add("cmd", CMD_GET_COMMENTS);
        queryString.add("productId", productId);
        return post(queryString);
    }

    /**
     * The folder is sent as the record type's code, the same key the message methods below use.
     */
    public static String changeFolder(RecordType recordType) throws Exception {
        QueryString q = new QueryString();
        q.add("cmd", CMD_CHANGE_FOLDER);
        q.add("folder", recordType.getCode());
        return post(q);
    }

    /**
     * A message is located by its guid together with the folder code.
     */
    public static String loadMessage(String guid, RecordType recordType) throws Exception {
        QueryString q = new QueryString();
        q.add("cmd", CMD_LOAD_MESSAGE);
        q.add("guid", guid);
        q.add("folder", recordType.getCode());
        return post(q);
    }

    /**
     * All guids travel as one pre-joined string under "guids", all within the single folder given.
     */
    public static String deleteMessages(String guids, RecordType recordType) throws Exception {
        QueryString q = new QueryString();
        q.add("cmd", CMD_DELETE_MESSAGES);
        q.add("guids", guids);
        q.add("folder", recordType.getCode());
        return post(q);
    }

    /**
     * action is sent as given alongside the message's guid and folder.
     */
    public static String editMessage(String guid, RecordType recordType, String action) throws Exception {
        QueryString q = new QueryString();
        q.add("cmd", CMD_EDIT_MESSAGE);
        q.add("guid", guid);
        q.add("folder", recordType.getCode());
        q.add("action", action);
        return post(q);
    }

    /**
     * The message arrives already serialized as JSON and is sent unchanged; no folder is sent with
     * it.
     */
    public static String saveMessage(String jsonMessage, String action) throws Exception {
        QueryString q = new QueryString();
        q.add("cmd", CMD_SAVE_MESSAGE);
        q.add("message", jsonMessage);
        q.add("action", action);
        return post(q);
    }

    /**
     * Sends only the command and session fields.
     */
    public static String getReportRecipients() throws Exception {
        QueryString q = new QueryString();
        q.add("cmd", CMD_GET_REPORT_RECIPIENTS);
        return post(q);
    }

    /**
     * Same input-plus-limit shape as searchContractor, with a different command.
     */
    public static String searchRecipients(String input, int limit) throws Exception {
        QueryString q = new QueryString();
        q.add("cmd", CMD_SEARCH_RECIPIENTS);
        q.add("input", input);
        q.add("limit", limit);
        return post(q);
    }

    /**
     * Sends only the command and session fields.
     */
    public static String getNewMessages() throws Exception {
        QueryString q = new QueryString();
        q.add("cmd", CMD_GET_NEW_MESSAGES);
        return post(q);
    }

    /**
     * Checks a single document by id; no document type is sent.
     */
    public static String isInternetSale(String docId) throws Exception {
        QueryString queryString = new QueryString();
        queryString.add("cmd", CMD_IS_INTERNET_SALE);
        queryString.add("docId", docId);
        return post(queryString);
    }

    /**
     * Sends the code the user entered together with the document id.
     */
    public static String checkInternetSaleCode(String docId, String code) throws Exception {
        QueryString queryString = new QueryString();
        queryString.add("cmd", CMD_CHECK_INTERNET_SALE_CODE);
        queryString.add("docId", docId);
        queryString.add("code", code);
        return post(queryString);
    }

    /**
     * Sends only the document id.
     */
    public static String sendInternetSaleCode(String docId) throws Exception {
        QueryString queryString = new QueryString();
        queryString.add("cmd", CMD_SEND_INTERNET_SALE_CODE);
        queryString.add("docId", docId);
        return post(queryString);
    }

    /**
     * Sends only the command and session fields, so it also requires a logged-in user and a
     * selected branch.
     */
    public static String getPolicyText() throws Exception {
        QueryString queryString = new QueryString();
        queryString.add("cmd", CMD_GET_POLICY_TEXT);
        return post(queryString);
    }
}
