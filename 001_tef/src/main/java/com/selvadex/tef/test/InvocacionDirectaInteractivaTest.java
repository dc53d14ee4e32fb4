/*
 * Runs a transaction in two steps with an operator decision in between. The command-line arguments
 * are joined into one input, and a TEFTransactionManager built from the data and authorization
 * managers that TefParameters supplies first returns a PAN response. After a console yes/no prompt
 * the same input is either passed to continueTransaction or the transaction is aborted. Each
 * response is printed through its toString.
 */
package com.selvadex.tef.test;

import com.selvadex.tef.controller.IDataManager;
import com.selvadex.tef.controller.ITefAuthorizationManager;
import com.selvadex.tef.controller.TEFTransactionManager;
import com.selvadex.tef.controller.param.TefParameters;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class InvocacionDirectaInteractivaTest
{
    public static void main(String[] args)
    {
        if (args == null || args.length == 0)
        {
            System.out.println("Debe especificar datos de entrada") ;
            return ;
        }
        
        StringBuffer fullInputData_ = new StringBuffer() ;
        // Arguments are appended with no separator, so the arguments 12 and 34 become 1234;
        // getBytes then uses the platform default charset.
        for (int i = 0 ; i < args.length ; i++)
        {
            fullInputData_.append(args[i]) ;
        }
        
        byte[] fullInputDataArray_ = fullInputData_.toString().getBytes() ;
        BufferedReader consoleReader_ = new BufferedReader(new InputStreamReader(System.in)) ;

        TefParameters tefParameters_ = TefParameters.getInstance() ;
        IDataManager dataManager_ = null ;
        ITefAuthorizationManager authorizationManager_ = null ;
        TEFTransactionManager trxManager_ ;
        
        try
        {
            dataManager_ = tefParameters_.instanceDataManager();
            authorizationManager_ = tefParameters_.instanceAuthorizationManager();
            
            trxManager_ = new TEFTransactionManager("00", dataManager_, authorizationManager_) ;
            Object panResponse_ = trxManager_.getPAN(fullInputDataArray_) ;
            
            System.out.println("********************************************************") ;
            System.out.println("PAN Response:") ;
            System.out.println(panResponse_) ;
            System.out.println("********************************************************") ;
            System.out.println() ;
            System.out.print("Desea continuar con la transaccion? (S/N): ") ;
            
            String continueStr_ = consoleReader_.readLine() ;
            
            // A null line (end of console input) means no; otherwise the trimmed, upper-cased
            // answer is stored back before the comparisons, so " si " matches SI and continues,
            // while "no" or an empty line leads to abortTransaction.
            boolean continue_ = continueStr_ == null ? false : (continueStr_ = continueStr_.trim().toUpperCase()).equals("S") || continueStr_.equals("Y") || continueStr_.equals("SI") || continueStr_.equals("YES") ; 
            
            if (continue_)
            {
                Object trxResponse_ = trxManager_.continueTransaction(fullInputDataArray_) ;
                
                System.out.println("********************************************************") ;
                System.out.println("TRX Response:") ;
                System.out.println(trxResponse_) ;
            }
            else
            {
                trxManager_.abortTransaction() ;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
