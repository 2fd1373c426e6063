/*
 * Stand-in sample target: the small program that the stand-in debuggee (standin.StandInDebuggee) runs
 * in a child VM and the remote console runs in its own VM. It has a few methods, a loop, locals of
 * primitive, object and array type, a second thread and an exception that it catches, and it prints a
 * prompt and reads one line from System.in.
 */
package standin.sample;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class Sample
{
    private String m_name;
    private int m_count;
    private int[] m_values;

    public Sample(String name, int count)
    {
        m_name = name;
        m_count = count;
        m_values = new int[count];
    }

    public int fill()
    {
        int sum = 0;
        for (int i = 0; i < m_count; i++)
        {
            m_values[i] = square(i);
            sum += m_values[i];
        }
        return sum;
    }

    static int square(int n)
    {
        int result = n * n;
        return result;
    }

    static int parse(String text)
    {
        try
        {
            return Integer.parseInt(text);
        }
        catch (NumberFormatException e)
        {
            System.out.println("not a number: " + text);
            return -1;
        }
    }

    public static void main(String[] args) throws IOException, InterruptedException
    {
        Thread worker = new Thread(new Runnable()
        {
            public void run()
            {
                long ticks = 0;
                for (int i = 0; i < 4; i++)
                {
                    ticks += square(i);
                    try
                    {
                        Thread.sleep(500);
                    }
                    catch (InterruptedException e)
                    {
                        return;
                    }
                }
                System.out.println("worker done: " + ticks);
            }
        }, "worker");
        worker.start();
        Sample sample = new Sample("sample", 5);
        int sum = sample.fill();
        String[] words = { "one", "two" };
        System.out.println(sample.m_name + " sum: " + sum + " " + words.length);
        System.out.print("Your name: ");
        System.out.flush();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line = in.readLine();
        if (line == null)
        {
            line = "(none)";
        }
        System.out.println("Hello, " + line);
        int number = parse(line);
        worker.join();
        System.out.println("done " + number);
    }
}
