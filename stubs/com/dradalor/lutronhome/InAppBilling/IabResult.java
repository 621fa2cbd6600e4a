/*
 * Part of the plain billing stand-in (see IabHelper): the app-store billing service is not available here,
 * so results are made by IabHelper itself.
 */
package com.dradalor.lutronhome.InAppBilling;

/**
 * Outcome of a billing operation: a response code and a message.
 */
public class IabResult
{
	private final int mResponse;
	private final String mMessage;

	IabResult(int response, String message)
	{
		mResponse = response;
		// The message is kept as given, unlike the real IabResult, which appends a description of
		// the response code.
		mMessage = message;
	}

	/**
	 * @return true if the response code is {@link IabHelper#BILLING_RESPONSE_RESULT_OK}
	 */
	public boolean isSuccess()
	{
		return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}

	/**
	 * @return true if the operation did not succeed
	 */
	public boolean isFailure()
	{
		return !isSuccess();
	}

	/**
	 * @return the message telling what happened
	 */
	public String getMessage()
	{
		return mMessage;
	}
}
