package gcpu.backend.assembler;

/**
 * An address range, inclusive at both ends.
 */
class Interval
{
    int low;
    int high;

    public Interval(int low, int high)
    {
        this.low = low;
        this.high = high;
    }
}
