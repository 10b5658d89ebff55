/*
 * Immutable record of one consultation outcome that keeps its start time and duration as decimal
 * strings of milliseconds.
 */
package com.pelrero.websales.app.core.views;

import java.util.Date;

public class ConsultationReport {
    private String _docNumber;
    private String _characteristicId;
    private String _comment;
    private int _consultationResult;
    private String _startTime;
    private String _elapsed;


    public ConsultationReport(String docNumber, String characteristicId, String comment,
                              int consultationResult, Date startTime, long elapsedInMilliseconds) {
        _docNumber = docNumber;
        _characteristicId = characteristicId;
        _comment = comment;
        _consultationResult = consultationResult;
        // The start time becomes epoch milliseconds as text, e.g. a Date one and a half seconds
        // after the epoch gives "1500"; a null Date throws NullPointerException here.
        _startTime = String.valueOf(startTime.getTime());
        // The duration is kept as text as well, e.g. 90000 gives "90000".
        _elapsed = String.valueOf(elapsedInMilliseconds);
    }

    public String getDocNumber() {
        return _docNumber;
    }

    public String getCharacteristicId() {
        return _characteristicId;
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
