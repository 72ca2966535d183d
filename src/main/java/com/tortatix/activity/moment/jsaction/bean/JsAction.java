/*
 * A generic envelope that pairs a function name and a type string with a payload of any type.
 * JsActionResult's factories set the type and data to build the messages they return. The funcname
 * accessors override BaseInfo's and use this class's own field.
 */
package com.tortatix.activity.moment.jsaction.bean;

import com.tortatix.activity.annotation.Keep;
import com.tortatix.activity.models.BaseInfo;

@Keep
public class JsAction<T> extends BaseInfo {
   private String funcname;
   private String type;
   private T data;

   public T getData() {
      return data;
   }

   @Override
   public String getFuncname() {
      return funcname;
   }

   public String getType() {
      return type;
   }

   public void setData(T data) {
      this.data = data;
   }

   @Override
   public void setFuncname(String funcname) {
      this.funcname = funcname;
   }

   public void setType(String type) {
      this.type = type;
   }

   @Override
   public String toString() {
      return "JsAction{" +
              "funcname='" + funcname + '\'' +
              ", type='" + type + '\'' +
              ", data=" + data +
              '}';
   }
}
