/*
 * Checks GoogleDAO against the stub service on reverse geocoding of a point, nearby places of a
 * type and one place's detail. Each call returns either the parsed places or the service's status
 * and message. It also runs the parsers alone on replies of the wrong shape. The stub answers the
 * fixed points and references used here.
 */
package com.tordera.atmfinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tordera.atmfinder.dao.GoogleDAO;
import com.tordera.atmfinder.dto.AddressDTO;
import com.tordera.atmfinder.dto.ResultDTO;

import org.junit.Test;

public class GoogleDAOTest extends AppTest {

    private final GoogleDAO dao = new GoogleDAO();

    @Test
    public void getAddressReverseGeocodesThePointNearestFirst() throws Exception {
        // A valid point gives "OK" and three addresses, nearest first.
        ResultDTO result = dao.getAddress("40.4170", "-3.7030");
        assertEquals("OK", result.getSuccess());
        assertEquals("Puerta del Sol, 28013 Madrid, Spain", result.getAddressList().get(0).getFormattedAddress());
        assertEquals(3, result.getAddressList().size());

        // Coordinates that are not numbers still reach the service, and its status and message are
        // copied into the result.
        ResultDTO invalid = dao.getAddress("north", "west");
        assertEquals("INVALID_REQUEST", invalid.getSuccess());
        assertEquals("Invalid request. Invalid 'latlng' parameter.", invalid.getMessage());
    }

    @Test
    public void getListGivesTheNearbyPlacesOfTheTypeNearestFirst() throws Exception {
        ResultDTO result = dao.getList("51.5100", "-0.1346", "atm");
        assertEquals("OK", result.getSuccess());
        StringBuilder names = new StringBuilder();
        for (AddressDTO place : result.getAddressList()) {
            names.append(place.getName()).append(';');
        }
        assertEquals("Thames Bank ATM;Soho Cash Point;Crown Savings ATM;Strand Cash Machine;", names.toString());
        // A list entry carries its detail reference, its short address and its coordinates as
        // strings.
        AddressDTO nearest = result.getAddressList().get(0);
        assertEquals("ref-lon-regent", nearest.getReference());
        assertEquals("12 Regent Street, London", nearest.getAddress());
        assertEquals("51.5094", nearest.getLatitude());
        assertEquals("-0.1337", nearest.getLongitude());
    }

    @Test
    public void getListKeepsTheServiceStatusAndItsMessage() throws Exception {
        // A point with no matching places gives ZERO_RESULTS and an empty list, not null.
        ResultDTO none = dao.getList("48.8566", "2.3522", "atm");
        assertEquals("ZERO_RESULTS", none.getSuccess());
        assertTrue(none.getAddressList().isEmpty());

        // An empty latitude still reaches the service, which answers with its invalid-location
        // message.
        ResultDTO invalid = dao.getList("", "-0.1346", "atm");
        assertEquals("INVALID_REQUEST", invalid.getSuccess());
        assertEquals("Invalid request. Invalid 'location' parameter.", invalid.getMessage());

    }

    @Test
    public void getDetailReadsThePlaceOrTheStatus() throws Exception {
        ResultDTO result = dao.getDetail("ref-lon-regent");
        assertEquals("OK", result.getSuccess());
        AddressDTO place = result.getAddressDTO();
        assertEquals("Thames Bank ATM", place.getName());
        assertEquals("12 Regent Street, London SW1Y 4PE, United Kingdom", place.getFormattedAddress());
        assertEquals("+44 20 7946 0011", place.getPhoneNo());
        assertEquals("https://thamesbank.example.com/atm/regent-street", place.getWebsite());

        // A place with no phone number gives a null phone.
        assertNull(dao.getDetail("ref-lon-longacre").getAddressDTO().getPhoneNo());
        // An unknown reference and an empty one both come back as results that carry the service
        // status, not as null.
        assertEquals("NOT_FOUND", dao.getDetail("ref-unknown").getSuccess());
        assertEquals("INVALID_REQUEST", dao.getDetail("").getSuccess());
        // The server refuses a request that it can't decode, and no reply gives null.
        assertNull(dao.getDetail("%zz"));
    }

    @Test
    public void parsingDropsEntriesThatAreNotObjectsAndRefusesOtherShapes() {
        // Of the array's three entries only the object is kept: the number 5 and the string "x"
        // are dropped, and the latitude 1.5 becomes "1.5".
        ResultDTO list = dao.parseResultList("[{\"name\": \"A\", \"geometry\": {\"location\": {\"lat\": 1.5}}}, 5, \"x\"]");
        assertEquals("OK", list.getSuccess());
        assertEquals(1, list.getAddressList().size());
        assertEquals("1.5", list.getAddressList().get(0).getLatitude());

        // A lone object where a list is expected, a cut-off array, and an array where one object
        // is expected all give "-1".
        assertEquals("-1", dao.parseResultList("{\"name\": \"A\"}").getSuccess());
        assertEquals("-1", dao.parseLatLongList("[1").getSuccess());
        assertEquals("-1", dao.parseResult("[{}]").getSuccess());
        // An empty object still counts as a reply of the right shape and gives "OK".
        assertEquals("OK", dao.parseLatLongResult("{}").getSuccess());
    }
}
