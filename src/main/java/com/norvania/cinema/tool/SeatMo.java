/*
 * Plain data holder for one seat, with public fields for its grid position, identifiers, names,
 * status and a companion's details.
 */
package com.norvania.cinema.tool;

public class SeatMo extends BaseMo
{
    public int love;
    public int row;
    public int rowid;
    public String rowName;
    public int column;
    public int columnid;
    public int status;
    public String seatNumber;
    public String seatName;
    public String accompanyName;
    public String accompanySex;
    public String accompanyCode;
    public String accompanyUrl;
}
