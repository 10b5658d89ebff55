/*
 * Holds one report about a product kind consultation: document number, kind id, comment, a result
 * code and timing. All of it is fixed at construction and read through getters.
 */
package com.pelrero.websales.app.core.views;

public class ProductKindsReport {
    /**
     * Intended values for consultationResult; the constructor accepts any int without checking it.
     */
    public static final int RESULT_SALE = 1;
    public static final int RESULT_FAILED = 2;

    private String _docNumber;
    private String _productKindId;
    private String _comment;
    private int _consultationResult;
    private String _startTime;
    private String _elapsed;

    public ProductKindsReport(String docNumber, String productKindId, String comment, int consultationResult, long startTime, long elapsed) {
        _docNumber = docNumber;
        _productKindId = productKindId;
        _comment = comment;
        _consultationResult = consultationResult;
        // Times arrive as long and are kept as decimal strings, so an elapsed value of 1500
        // becomes "1500".
        _startTime = String.valueOf(startTime);
        _elapsed = String.valueOf(elapsed);
    }

    public String getDocNumber() {
        return _docNumber;
    }

    public String getProductKindId() {
        return _productKindId;
    }

    public String getComment() {
        return _comment;
    }

    public int getConsultationResult() {
        return _consultationResult;
    }

    public String getStartTime() {
        return _startTime;
    }

    public String getElapsed() {
        return _elapsed;
    }
}
