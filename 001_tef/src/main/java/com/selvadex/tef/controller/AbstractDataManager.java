/*
 * Holds the fields of a TEF message in two tables, one for plain fields by ID and one for
 * repetitive fields by ID and iteration, and turns selected fields into a payload. Values written
 * through setField are formatted by TefFields first, while the two-argument fillDataProvided
 * stores the provided values as given. Reads answer an empty string for anything not stored.
 * Subclasses supply the parsing and response methods of IDataManager, and the approval and
 * continuation checks read answer code field 48 and field 91 from this same store, so they only
 * give a meaningful answer after the data has been filled.
 */
package com.selvadex.tef.controller;

import com.selvadex.tef.constants.ICommonConstants;
import com.selvadex.tef.controller.param.TefFields;
import com.selvadex.tef.exception.TefException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class AbstractDataManager implements IDataManager {

  /**
   * Plain fields keyed by Integer field ID; these values are what getField reads and what
   * formatFields writes out.
   */
  private Hashtable data = new Hashtable(100);
  /** Values of repetitive fields, one list per field ID indexed by iteration. */
  private Hashtable additionalData = new Hashtable(100);


  @Override
  public Map getData() {
    return data;
  }

  @Override
  public void clearData() {
    // Both tables are cleared so the next message starts with no plain or repetitive values.
    data.clear();
    additionalData.clear();
  }

  @Override
  public void setField(String pValue, int pIndex) {
    String formatted_ = TefFields.getInstance().formatField(pValue, pIndex);
    data.put(new Integer(pIndex), formatted_);
  }

  @Override
  public void setField(String pValue, int pIndex, int pIteration) {
    // An iteration of 0 or below means the plain, non-repetitive field.
    if (pIteration <= 0) {
      setField(pValue, pIndex);
    }
    else {
      Integer key_ = new Integer(pIndex);
      String formatted_ = TefFields.getInstance().formatField(pValue, pIndex);

      List fieldList_ = (List) additionalData.get(key_);
      if (fieldList_ == null) {
        fieldList_ = new ArrayList();
        this.additionalData.put(key_, fieldList_);
      }

      // Iterations are 1-based, and the list is padded with nulls up to the slot: with a list of
      // size 2 and iteration 5, three nulls are added to reach size 5, and then slot 4 is set.
      // Slots skipped this way read back as an empty string.
      if (pIteration - 1 >= fieldList_.size()) {
        int elementsToAdd_ = pIteration - fieldList_.size();
        for (int i = 0; i < elementsToAdd_; i++) {
          fieldList_.add(null);
        }
      }

      fieldList_.set(pIteration - 1, formatted_);
    }
  }

  @Override
  public String getField(int pIndex) {
    String answer_ = (String) data.get(new Integer(pIndex));
    return answer_ == null ? "" : answer_;
  }

  @Override
  public String getField(int pIndex, int pIteration) {
    if (pIteration <= 0) {
      return getField(pIndex);
    }
    else {
      List fieldList_ = (List) additionalData.get(new Integer(pIndex));

      String answer_ = null;
      // A field with no list at all, or an iteration beyond the end of its list, raises an
      // exception that is swallowed here, so the method answers "" instead of failing.
      try {
        answer_ = (String) fieldList_.get(pIteration - 1);
      } catch(Throwable e) {}

      return answer_ == null ? "" : answer_;
    }
  }

  /**
   * Writes both headers, then for each Integer ID in pFields, in list order, the field separator,
   * the ID as two digits, two length bytes and the value; only plain fields are read, never
   * iterations.
   */
  @Override
  public byte[] formatFields(String pTransportHeader, String pPresentationHeader, ArrayList pFields, boolean pEmptyFields) {

    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    try {
      baos.write(pTransportHeader.getBytes());
      baos.write(pPresentationHeader.getBytes());

      if(pFields!=null && pFields.size()>0){
        Iterator i = pFields.iterator();
        while (i.hasNext()) {
          int fieldID_ = ((Integer)i.next()).intValue();
          String fieldValue_ = this.getField(fieldID_);
          // getField answers "" for a field with no value
          if(fieldValue_==null || fieldValue_.equals("")){
            fieldValue_ = "";
            // With pEmptyFields false, an absent field is still run through TefFields formatting
            // so it takes its defined shape; with true it goes out with length zero.
            if(!pEmptyFields){
              fieldValue_ = TefFields.getInstance().formatField(fieldValue_, fieldID_);
            }

          }
          String fieldIDStr_ = new DecimalFormat("00").format(fieldID_);
          String fieldLenStr_ = new DecimalFormat("0000").format(fieldValue_.length());

          baos.write(IDataManager.BYTE_FIELD_SEPARATOR);
          baos.write(fieldIDStr_.getBytes());
          // The length is split into two bytes that each hold a decimal value from 0 to 99: a
          // 123-character value gives "0123", which is written as bytes 1 and 23.
          baos.write(Integer.parseInt(fieldLenStr_.substring(0,2)));
          baos.write(Integer.parseInt(fieldLenStr_.substring(2)));

          baos.write(fieldValue_.getBytes());
        }
      }
    } catch (IOException e) {
      e.printStackTrace();
    }

    return baos.toByteArray();
  }

  /**
   * Copies the provided entries into the plain table without TefFields formatting. An unset field
   * always takes the new value. A set field is overwritten unless pCheckCurrentData is true, in
   * which case a different value throws ERRORCODE_CAMPO_NO_CORRESPONDE; entries handled before the
   * mismatch stay applied.
   */
  @Override
  public void fillDataProvided(Map pDataProvided, boolean pCheckCurrentData) throws TefException {

    if(pDataProvided !=null){
      Iterator i = pDataProvided.keySet().iterator();
      while (i.hasNext()) {
        Object key_ = i.next();
        Object currentValue_ = data.get(key_);
        Object newValue_ = pDataProvided.get(key_);
        if(currentValue_ == null){
          data.put(key_,newValue_);
        }
        else {
          if(!pCheckCurrentData){
            data.put(key_,newValue_);
          }
          else {
            if(!currentValue_.equals(newValue_)){
              throw new TefException(ICommonConstants.ERRORCODE_CAMPO_NO_CORRESPONDE);
            }
          }
        }
      }
    }

  }

  @Override
  public void fillDataProvided(Map pDataProvided, boolean pCheckCurrentData, int pIteration) throws TefException {
    if(pIteration<=0){
      fillDataProvided(pDataProvided,pCheckCurrentData);
    }
    else {
      if(pDataProvided !=null){
        Iterator i = pDataProvided.keySet().iterator();
        while (i.hasNext()) {
          // Keys must be Integer and values String here, or the casts throw ClassCastException;
          // unlike the plain variant, values go through setField and so are formatted.
          Integer key_ = (Integer)i.next();
          String currentValue_ = this.getField(key_.intValue(),pIteration);
          String newValue_ = (String) pDataProvided.get(key_);
          // An empty current value counts as unset, because getField answers "" for a missing
          // iteration; the check compares the stored, formatted value with the raw new one.
          if(currentValue_ == null || currentValue_.equals("")){
            setField(newValue_,key_.intValue(),pIteration);
          }
          else {
            if(!pCheckCurrentData){
              setField(newValue_,key_.intValue(),pIteration);
            }
            else {
              if(!currentValue_.equals(newValue_)){
                throw new TefException(ICommonConstants.ERRORCODE_CAMPO_NO_CORRESPONDE);
              }
            }
          }
        }
      }
    }
  }

  /**
   * Approved only when answer code field 48 is exactly "00"; a missing field reads as "" and so
   * counts as not approved.
   */
  @Override
  public boolean isApproved() {
    String answerCode_ = this.getField(ICommonConstants.ID_ANSWER_CODE);
    return ICommonConstants.ANSWER_TYPE_APPROVED.equals(answerCode_);
  }

  @Override
  public Object getDefaultResponse(String pResponseCode) {
    // The default response is the response code itself; subclasses can override this.
    return pResponseCode;
  }

  @Override
  public boolean isMsgToBeContinue(int pIteration) {
    // Field 91 of the given iteration, trimmed, must parse to 1; an empty or non-numeric value
    // makes parseInt throw, and the catch answers false.
    try {

      if(Integer.parseInt(this.getField(91,pIteration).trim()) == 1){
        return true;
      }
      else{
        return false;
      }
    } catch (Throwable e) {
      //Nothing to do. The answer was not informed properly
      return false;
    }
  }


  //TEST
  public static void main(String[] args) {

    // Exercises the padding rule with a 0-based index: from size 5, index 20 adds 16 nulls so that
    // set(20) succeeds, and the loop prints 1 to 5, then fifteen nulls, then 21.
    ArrayList a = new ArrayList();
    a.add(new Integer(1));
    a.add(new Integer(2));
    a.add(new Integer(3));
    a.add(new Integer(4));
    a.add(new Integer(5));


    int index_ = 20;

    if(index_ >= a.size()){
      int elementsToAdd_ = index_ + 1 - a.size();
      for (int i = 0; i < elementsToAdd_; i++) {
        a.add(null);
      }
    }

    a.set(index_,new Integer(21));

    Iterator i = a.iterator();
    while (i.hasNext()) {
      System.out.print(i.next()+",");
    }

    System.out.println();
  }



}
