package de.ralvimex.std.error;

/**
 *   Exceptions send within the framework. These exception does not contain just a message, but a resourcebundle and
 *   a key. So errors can relatively simple be localized in the top level classes. And lower level classes only have to
 *   know which key to throw.
 */
public class ACIOExceptionKey extends ACExceptionKey {


    //---Constructor---------------------------------------------------------------------------------------------------
    public ACIOExceptionKey() {

        // Messages for this type come from the ACIOExceptionKey catalogue, because ACExceptionKey
        // selects the catalogue by the runtime class.
        super("Unknown");

    }   //   ACIOExceptionKey()


    //---Constructor---------------------------------------------------------------------------------------------------
    public ACIOExceptionKey(String key) {

        super(key);

    }   //   ACIOExceptionKey(String key)


    //---Constructor---------------------------------------------------------------------------------------------------
    public ACIOExceptionKey(String key, Object[] args) {

        super(key, args);

    }   //   ACIOExceptionKey(String key, Object[] args)



}   // CLASS ACIOExceptionKey
