/**
 * Empty package-private marker type passed to ColorItem's non-private constructor.
 */
class AccessMarker
{
	AccessMarker()
	{
	}
}
