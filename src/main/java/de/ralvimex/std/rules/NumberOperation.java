/*
 * Fixed comparison operators on Numbers, each held in one shared constant; compare picks its test
 * by identity and compares the double values.
 */
package de.ralvimex.std.rules;

import java.util.Hashtable;

public class NumberOperation extends TaggedString {

   public static final NumberOperation EQUAL = new NumberOperation("isEqual");
   public static final NumberOperation GREATER = new NumberOperation("isGreater");
   public static final NumberOperation LOWER = new NumberOperation("isLower");
   public static final NumberOperation NOTEQUAL = new NumberOperation("isNotEqual");
   public static final NumberOperation RANGE = new NumberOperation("isRange");

   private NumberOperation(String value){
     super(value);
   }

   /**
    * RANGE is not handled here and throws. A NaN operand makes EQUAL false and NOTEQUAL true.
    */
   public boolean compare(Number op1,Number op2){
        if(this==EQUAL){
           return op1.doubleValue() == op2.doubleValue();
        }else if(this==GREATER){
           return op1.doubleValue() > op2.doubleValue();
        }else if(this==LOWER){
           return op1.doubleValue() < op2.doubleValue();
        }else if(this==NOTEQUAL){
           return op1.doubleValue() != op2.doubleValue();
        }else{
           throw new IllegalArgumentException("unknown operation");
        }
   }

   /**
    * Both bounds are inclusive and op2 is the tested value, so (1, 5, 5) is true.
    */
   public boolean compare(Number op1,Number op2,Number op3){
        if(this==RANGE){
           return op1.doubleValue() <= op2.doubleValue() && op2.doubleValue() <= op3.doubleValue();
        }else{
           throw new IllegalArgumentException("unknown operation");
        }
   }


   private static Hashtable instances;

   /**
    * Created on the first call; the field is static, so every instance returns the same table.
    */
   public Hashtable getInstances(){
     if(instances==null){
       instances = new Hashtable();
     }
     return instances;
   }

}
