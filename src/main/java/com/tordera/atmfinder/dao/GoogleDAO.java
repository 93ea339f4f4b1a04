/*
 * Calls three Google web services (nearby place search, place details and reverse geocoding) and
 * turns each JSON reply into a ResultDTO. Its success field holds either the service's status
 * string or "-1" for a local failure. Each public fetch builds a URL, gets the body through the
 * inherited doRequestAndExecute, and returns null when the body is null or empty; otherwise a
 * private parser walks the JSON. Nested objects and arrays are read back as JSON text with
 * getString and parsed again. Each level is first checked with JSONTokener, so a value of the
 * wrong kind takes an error branch instead of throwing. Failed list entries are dropped rather
 * than failing the whole list.
 */
package com.tordera.atmfinder.dao;

import com.tordera.atmfinder.dto.AddressDTO;
import com.tordera.atmfinder.dto.ResultDTO;
import com.tordera.atmfinder.util.BaseInterface;
import com.tordera.atmfinder.util.RemoteRequestResponse;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class GoogleDAO extends RemoteRequestResponse implements BaseInterface {

	/**
	 * Coordinates and query are concatenated into the URL as given, without URL encoding, so
	 * callers must pass values already valid in a URL; query fills the types parameter and results
	 * are ranked by distance.
	 */
	public ResultDTO getList(String latitude, String longitude, String query) throws IOException {
		String response = null;
		try {
			String url = "https://maps.googleapis.com/maps/api/place/nearbysearch/json?location=" + latitude + "," +
					longitude + "&rankby=distance&types=" + query + "&sensor=true&key=YOUR_API_KEY";
			response = doRequestAndExecute(url);
		} catch (Error e) {
			e.printStackTrace();
			ResultDTO resultDto = new ResultDTO();
			resultDto.setSuccess("-1");
			resultDto.setMessage("Whoops! Something is happen unexpectedly. Exception in data processing.\n" + e.getMessage());
			return resultDto;
		}
		// An empty body yields null rather than a ResultDTO, so callers must check for null before
		// reading success.
		if (response != null && !response.equals("")) {
			return parseList(response);
		}
		return null;
	}

	private ResultDTO parseList(String response) {
		ResultDTO resultDto = new ResultDTO();
		// Starts as a failure with the raw body in the message; each step below overwrites only
		// what it finds, so a reply lacking status keeps "-1".
		resultDto.setSuccess("-1");
		resultDto.setMessage("Whoops! Something is happen unexpectedly. Please try again.\n" + response);
		try {
			// Peeks at the top-level value so that an array or bare value goes to the else branch
			// rather than raising a JSONException.
			Object json = new JSONTokener(response).nextValue();
			if (json instanceof JSONObject) {

				JSONObject obj = new JSONObject(response);

				// The service status is copied even when it is not OK. Example:
				// {"status":"ZERO_RESULTS","results":[]} gives success ZERO_RESULTS, an empty
				// address list and the default message.
				if (obj.has("status"))
					resultDto.setSuccess(obj.getString("status"));

				if (obj.has("error_message"))
					resultDto.setMessage(obj.getString("error_message"));

				if (obj.has("results")) {
					// getString on an array returns its JSON text, which parseResultList parses
					// again.
					String strList = obj.getString("results");
					ResultDTO resultListDTO = parseResultList(strList);
					if (resultListDTO != null) {
						if (resultListDTO.getSuccess().equalsIgnoreCase("OK"))
							resultDto.setAddressList(resultListDTO.getAddressList());
						else {
							resultDto.setSuccess(resultListDTO.getSuccess());
							resultDto.setMessage(resultListDTO.getMessage());
						}
					}
				}

			} else {
				resultDto.setSuccess("-1");
				resultDto.setMessage("Whoops! Something is happen unexpectedly. Response is not in proper format.\n" + "Response : " + response);
			}
		} catch (Exception e) {
			e.printStackTrace();
			resultDto.setSuccess("-1");
			resultDto.setMessage("Whoops! Something is happen unexpectedly. Exception in data parsing.\n" + e.getMessage() + "\nResponse : " + response);
		}
		return resultDto;
	}

	/**
	 * Always returns a non-null ResultDTO; success is OK whenever the text is an array, even if
	 * every entry was rejected. Example: [{...},"x",{...}] gives two addresses, because the string
	 * entry fails parseResult and is skipped.
	 */
	public ResultDTO parseResultList(String response) {
		ResultDTO resultDto = new ResultDTO();
		try {
			Object json = new JSONTokener(response).nextValue();

			if (json instanceof JSONArray) {
				ArrayList<AddressDTO> addressList = new ArrayList<>();
				JSONArray jsonArray = new JSONArray(response);
				for (int i = 0; i < jsonArray.length(); i++) {
					// Each element is taken as JSON text; an object element yields its serialized
					// form for parseResult.
					String strResponse = jsonArray.getString(i);

					AddressDTO res = parseResult(strResponse);

					if (res != null) {
						if (res.getSuccess().equals("OK")) {
							addressList.add(res);
						}
					}
				}
				resultDto.setAddressList(addressList);
				resultDto.setSuccess("OK");
			} else {
				resultDto.setSuccess("-1");
				resultDto.setMessage("Whoops! Something is happen unexpectedly. Response is not in proper format.\n" + "Response : " + response);
			}

		} catch (Exception e) {
			e.printStackTrace();
			resultDto.setSuccess("-1");
			resultDto.setMessage("Whoops! Something is happen unexpectedly. Exception in data parsing.\n" + e.getMessage() + "\nResponse : " + response);
		}
		return resultDto;
	}

	/**
	 * Keys that are missing leave the matching AddressDTO field unset. getString turns numeric lat
	 * and lng into text, so 12.97 becomes "12.97".
	 */
	public AddressDTO parseResult(String response) {
		AddressDTO addressDto = new AddressDTO();
		addressDto.setSuccess("-1");
		addressDto.setMessage("Whoops! Something is happen unexpectedly. Please try again.\n" + response);
		try {
			Object json = new JSONTokener(response).nextValue();
			if (json instanceof JSONObject) {

				JSONObject obj = new JSONObject(response);

				if (obj.has("icon"))
					addressDto.setIcon(obj.getString("icon"));

				if (obj.has("id"))
					addressDto.setId(obj.getString("id"));

				if (obj.has("name"))
					addressDto.setName(obj.getString("name"));

				if (obj.has("place_id"))
					addressDto.setPlaceId(obj.getString("place_id"));

				if (obj.has("reference"))
					addressDto.setReference(obj.getString("reference"));

				if (obj.has("vicinity"))
					addressDto.setAddress(obj.getString("vicinity"));

				// Coordinates are read from geometry.location; if either level is absent or not an
				// object, latitude and longitude stay unset but the entry still counts as OK.
				if (obj.has("geometry")) {
					String strGeometrylist = obj.getString("geometry");
					Object mValue = new JSONTokener(strGeometrylist).nextValue();
					if (mValue instanceof JSONObject) {
						JSONObject mObj = new JSONObject(strGeometrylist);
						if (mObj.has("location")) {
							String strLocationlist = mObj.getString("location");
							Object mSubValue = new JSONTokener(strLocationlist).nextValue();
							if (mSubValue instanceof JSONObject) {
								JSONObject mSubObj = new JSONObject(strLocationlist);

								if (mSubObj.has("lat"))
									addressDto.setLatitude(mSubObj.getString("lat"));

								if (mSubObj.has("lng"))
									addressDto.setLongitude(mSubObj.getString("lng"));
							}
						}
					}
				}
				addressDto.setSuccess("OK");
			} else {
				addressDto.setSuccess("-1");
				addressDto.setMessage("Whoops! Something is happen unexpectedly. Response is not in proper format.\n" + "Response : " + response);
			}
		} catch (Exception e) {
			e.printStackTrace();
			addressDto.setSuccess("-1");
			addressDto.setMessage("Whoops! Something is happen unexpectedly. Exception in data parsing.\n" + e.getMessage() + "\nResponse : " + response);
		}
		return addressDto;
	}


	/**
	 * Looks up one place by a reference token, such as the one parseResult stores; the token is
	 * appended to the URL unencoded, with the same null, empty and Error handling as getList.
	 */
	public ResultDTO getDetail(String refrence) throws IOException {
		String response = null;
		try {
			String url = "https://maps.googleapis.com/maps/api/place/details/json?reference=" + refrence +
					"&sensor=true&key=YOUR_API_KEY";
			response = doRequestAndExecute(url);
		} catch (Error e) {
			e.printStackTrace();
			ResultDTO resultDto = new ResultDTO();
			resultDto.setSuccess("-1");
			resultDto.setMessage("Whoops! Something is happen unexpectedly. Exception in data processing.\n" + e.getMessage());
			return resultDto;
		}
		if (response != null && !response.equals("")) {
			return parseDetails(response);
		}
		return null;
	}

	/**
	 * Builds a single AddressDTO from the result object; status and error_message are handled as
	 * in parseList.
	 */
	private ResultDTO parseDetails(String response) {
		ResultDTO resultDto = new ResultDTO();
		resultDto.setSuccess("-1");
		resultDto.setMessage("Whoops! Something is happen unexpectedly. Please try again.\n" + response);
		try {
			AddressDTO addressDto = new AddressDTO();
			Object json = new JSONTokener(response).nextValue();
			if (json instanceof JSONObject) {

				JSONObject obj = new JSONObject(response);

				if (obj.has("status"))
					resultDto.setSuccess(obj.getString("status"));

				if (obj.has("error_message"))
					resultDto.setMessage(obj.getString("error_message"));

				if (obj.has("result")) {
					String strResultList = obj.getString("result");

					Object mResultValue = new JSONTokener(strResultList).nextValue();
					if (mResultValue instanceof JSONObject) {
						JSONObject mResultObj = new JSONObject(strResultList);

						if (mResultObj.has("formatted_address"))
							addressDto.setFormattedAddress(mResultObj.getString("formatted_address"));

						if (mResultObj.has("icon"))
							addressDto.setIcon(mResultObj.getString("icon"));

						if (mResultObj.has("international_phone_number"))
							addressDto.setPhoneNo(mResultObj.getString("international_phone_number"));

						if (mResultObj.has("name"))
							addressDto.setName(mResultObj.getString("name"));

						if (mResultObj.has("website"))
							addressDto.setWebsite(mResultObj.getString("website"));

						if (mResultObj.has("geometry")) {
							String strGeometrylist = mResultObj.getString("geometry");

							Object mMarkerObj = new JSONTokener(strGeometrylist).nextValue();
							if (mMarkerObj instanceof JSONObject) {
								JSONObject mGemoetryObj = new JSONObject(strGeometrylist);

								if (mGemoetryObj.has("location")) {
									String strLcoationList = mGemoetryObj.getString("location");
									Object mLcoationObj = new JSONTokener(strLcoationList).nextValue();
									if (mLcoationObj instanceof JSONObject) {
										JSONObject mLoactionObject = new JSONObject(strLcoationList);

										if (mLoactionObject.has("lat"))
											addressDto.setLatitude(mLoactionObject.getString("lat"));

										if (mLoactionObject.has("lng"))
											addressDto.setLongitude(mLoactionObject.getString("lng"));
										// The address DTO is attached only once geometry.location
										// parses as an object, so a result without coordinates
										// leaves it unset even if name, phone or website were
										// read.
										resultDto.setAddressDTO(addressDto);
									}
								}
							}
						}
					}
				}
			} else {
				resultDto.setSuccess("-1");
				resultDto.setMessage("Whoops! Something is happen unexpectedly. Response is not in proper format.\n" + "Response : " + response);
			}
		} catch (Exception e) {
			e.printStackTrace();
			resultDto.setSuccess("-1");
			resultDto.setMessage("Whoops! Something is happen unexpectedly. Exception in data parsing.\n" + e.getMessage() + "\nResponse : " + response);
		}
		return resultDto;
	}


	/**
	 * Reverse geocodes a coordinate pair into formatted addresses, with the same null, empty and
	 * Error handling as getList.
	 */
	public ResultDTO getAddress(String latitude, String longitude) throws IOException {
		String response;
		try {
			String url = "https://maps.googleapis.com/maps/api/geocode/json?latlng=" +latitude + "," +longitude+"&key=YOUR_API_KEY";
			response = doRequestAndExecute(url);
		} catch (Error e) {
			e.printStackTrace();
			ResultDTO resultDto = new ResultDTO();
			resultDto.setSuccess("-1");
			resultDto.setMessage("Whoops! Something is happen unexpectedly. Exception in data processing.\n" + e.getMessage());
			return resultDto;
		}
		if (response != null && !response.equals("")) {
			return parseLatLong(response);
		}
		return null;
	}

	/**
	 * Mirrors parseList, but entries are parsed by parseLatLongList and hold only formatted
	 * addresses.
	 */
	private ResultDTO parseLatLong(String response) {
		ResultDTO resultDto = new ResultDTO();
		resultDto.setSuccess("-1");
		resultDto.setMessage("Whoops! Something is happen unexpectedly. Please try again.\n" + response);
		try {
			Object json = new JSONTokener(response).nextValue();
			if (json instanceof JSONObject) {

				JSONObject obj = new JSONObject(response);

				if (obj.has("status"))
					resultDto.setSuccess(obj.getString("status"));

				if (obj.has("error_message"))
					resultDto.setMessage(obj.getString("error_message"));

				if (obj.has("results")) {
					String strList = obj.getString("results");
					ResultDTO resultListDTO = parseLatLongList(strList);

					if (resultListDTO != null) {
						if (resultListDTO.getSuccess().equalsIgnoreCase("OK"))
							resultDto.setAddressList(resultListDTO.getAddressList());
						else {
							resultDto.setSuccess(resultListDTO.getSuccess());
							resultDto.setMessage(resultListDTO.getMessage());
						}
					}
				}

			} else {
				resultDto.setSuccess("-1");
				resultDto.setMessage("Whoops! Something is happen unexpectedly. Response is not in proper format.\n" + "Response : " + response);
			}
		} catch (Exception e) {
			e.printStackTrace();
			resultDto.setSuccess("-1");
			resultDto.setMessage("Whoops! Something is happen unexpectedly. Exception in data parsing.\n" + e.getMessage() + "\nResponse : " + response);
		}
		return resultDto;
	}

	/**
	 * Follows the same rules as parseResultList: it always returns a non-null result, reports OK
	 * for any array, and skips rejected entries.
	 */
	public ResultDTO parseLatLongList(String response) {
		ResultDTO resultDto = new ResultDTO();
		try {
			Object json = new JSONTokener(response).nextValue();

			if (json instanceof JSONArray) {
				ArrayList<AddressDTO> addressList = new ArrayList<>();
				JSONArray jsonArray = new JSONArray(response);
				for (int i = 0; i < jsonArray.length(); i++) {
					String strResponse = jsonArray.getString(i);

					AddressDTO res = parseLatLongResult(strResponse);

					if (res != null) {
						if (res.getSuccess().equals("OK")) {
							addressList.add(res);
						}
					}
				}
				resultDto.setAddressList(addressList);
				resultDto.setSuccess("OK");
			} else {
				resultDto.setSuccess("-1");
				resultDto.setMessage("Whoops! Something is happen unexpectedly. Response is not in proper format.\n" + "Response : " + response);
			}

		} catch (Exception e) {
			e.printStackTrace();
			resultDto.setSuccess("-1");
			resultDto.setMessage("Whoops! Something is happen unexpectedly. Exception in data parsing.\n" + e.getMessage() + "\nResponse : " + response);
		}
		return resultDto;
	}

	/**
	 * Keeps only formatted_address; any JSON object counts as OK even when that key is missing.
	 */
	public AddressDTO parseLatLongResult(String response) {
		AddressDTO addressDto = new AddressDTO();
		addressDto.setSuccess("-1");
		addressDto.setMessage("Whoops! Something is happen unexpectedly. Please try again.\n" + response);
		try {
			Object json = new JSONTokener(response).nextValue();
			if (json instanceof JSONObject) {

				JSONObject obj = new JSONObject(response);


				if (obj.has("formatted_address"))
					addressDto.setFormattedAddress(obj.getString("formatted_address"));

				addressDto.setSuccess("OK");
			} else {
				addressDto.setSuccess("-1");
				addressDto.setMessage("Whoops! Something is happen unexpectedly. Response is not in proper format.\n" + "Response : " + response);
			}
		} catch (Exception e) {
			e.printStackTrace();
			addressDto.setSuccess("-1");
			addressDto.setMessage("Whoops! Something is happen unexpectedly. Exception in data parsing.\n" + e.getMessage() + "\nResponse : " + response);
		}
		return addressDto;
	}

}
