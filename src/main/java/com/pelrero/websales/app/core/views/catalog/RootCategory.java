package com.pelrero.websales.app.core.views.catalog;

/**
 * Сохраняет объект CatalogResponse только в оперативной памяти.
 */
public class RootCategory
{
	/** @name Данные каталога. @{ */
	private static CatalogResponse _response = null;
	/** @} */

	public static synchronized boolean isLoaded() 
	{
		// The response is held in a static field for the whole process and is lost when the
		// process ends.
		return	_response != null; 
	}

	public static CatalogResponse getStoredResponse()
	{
		return _response; 
	}

	public static void storeResponse(CatalogResponse response)
	{
		// Storing null makes isLoaded return false again.
		_response = response;
	}
}
