/*
 * Sends one authorization request directly through TEFTransactionManager with no operator step:
 * the command-line arguments are concatenated, the managers come from TefParameters, and the
 * response of getTEFAuthorization is printed.
 */
package com.selvadex.tef.test;

import com.selvadex.tef.controller.IDataManager;
import com.selvadex.tef.controller.ITefAuthorizationManager;
import com.selvadex.tef.controller.TEFTransactionManager;
import com.selvadex.tef.controller.param.TefParameters;

public class InvocacionDirectaTest
{
    public static void main(String[] args)
    {
        if (args == null || args.length == 0)
        {
            System.out.println("Debe especificar datos de entrada") ;
            return ;
        }

        StringBuffer fullInputData_ = new StringBuffer() ;
        // Arguments are joined without spaces, so two arguments 12 and 34 give the input 1234.
        for (int i = 0 ; i < args.length ; i++)
        {
            fullInputData_.append(args[i]) ;
        }
        
        TefParameters tefParameters_ = TefParameters.getInstance() ;
        IDataManager dataManager_ = null ;
        ITefAuthorizationManager authorizationManager_ = null ;
        TEFTransactionManager trxManager_ ;
        
        try
        {
            dataManager_ = tefParameters_.instanceDataManager();
            authorizationManager_ = tefParameters_.instanceAuthorizationManager();
            
            trxManager_ = new TEFTransactionManager("00", dataManager_, authorizationManager_) ;
            Object response_ = trxManager_.getTEFAuthorization(fullInputData_.toString().getBytes()) ;
            
            System.out.println("********************************************************") ;
            System.out.println("Response:") ;
            System.out.println(response_) ;
        }
        catch (Exception e)
        {
            // Any exception from building the managers or from the authorization call is only
            // printed.
            e.printStackTrace();
        }
    }
}
